package com.nortavan.airforce.merchandise;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * The wishlist: one JsonObject mapping each merch_o_id to an object of size to quantity, for
 * example {"12": {"M": 2, "L": 1}}. It is shared through getInstance.
 */
public class MerchandiseBasket {

    private static MerchandiseBasket instance;

    private JsonObject basket = new JsonObject();

    public static MerchandiseBasket getInstance() {
        if (instance == null) {
            instance = new MerchandiseBasket();
        }
        return instance;
    }

    /**
     * Adding a size that is already listed for the item adds to its quantity.
     */
    public void add(String merchId, String size, int quantity) {
        JsonValue item = basket.get(merchId);
        JsonObject sizes = (item != null) ? item.asObject() : new JsonObject();

        JsonValue current = sizes.get(size);
        sizes.set(size, (current != null ? current.asInt() : 0) + quantity);
        basket.set(merchId, sizes);
    }

    /**
     * Removes one size of an item, and the item itself once it has no sizes left.
     */
    public void remove(String merchId, String size) {
        JsonValue item = basket.get(merchId);
        if (item != null) {
            item.asObject().remove(size);
            if (item.asObject().isEmpty()) {
                basket.remove(merchId);
            }
        }
    }

    public JsonObject getBasket() {
        return basket;
    }
}
