/*
 * Exercises MerchandiseBasket directly and checks it through its toString. The basket is a JSON
 * object keyed by item id, and each item holds an object mapping size to quantity.
 */
package com.nortavan.airforce.merchandise;

import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The wishlist's rules: adding merges by item and size, removing drops a size and then the item. */
@RunWith(RobolectricTestRunner.class)
public class MerchandiseBasketTest
{
    /**
     * The basket is a process-wide singleton, so entries left by one test would leak into the
     * next; empty() resets it.
     */
    private final MerchandiseBasket basket = MerchandiseBasket.getInstance();

    @Before
    public void empty()
    {
        JsonObject items = basket.getBasket();
        // The names are copied first so that removing members does not alter the list being
        // walked.
        for (String name : new ArrayList<>(items.names()))
            items.remove(name);
    }

    @Test
    public void addingTheSameSizeAddsToItsQuantityAndOtherSizesStayApart()
    {
        basket.add("12", "M", 2);
        basket.add("12", "L", 1);
        basket.add("12", "M", 3);
        basket.add("14", "M", 1);
        // M was added as 2 and then 3, and merges to 5. L and item 14 stay separate entries, and
        // keys keep their first-insertion order.
        assertEquals("{\"12\":{\"M\":5,\"L\":1},\"14\":{\"M\":1}}", basket.getBasket().toString());
    }

    @Test
    public void removingTheLastSizeDropsTheItemAndUnknownOnesChangeNothing()
    {
        basket.add("12", "M", 2);
        basket.add("12", "L", 1);
        basket.add("14", "S", 1);
        basket.remove("12", "M");
        assertEquals("{\"12\":{\"L\":1},\"14\":{\"S\":1}}", basket.getBasket().toString());
        basket.remove("12", "L");
        // Neither an unknown item nor an unknown size on a known item throws or changes anything.
        basket.remove("99", "L");
        basket.remove("14", "XL");
        assertEquals("{\"14\":{\"S\":1}}", basket.getBasket().toString());
    }
}
