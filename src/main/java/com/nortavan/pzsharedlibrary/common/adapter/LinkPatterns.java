package com.nortavan.pzsharedlibrary.common.adapter;

import java.util.regex.Pattern;

/**
 * Patterns for linkifying text: ACT_PATTERN matches a mention such as "@name" and AREA_PATTERN a
 * hashtag such as "#tag". The whole match, sign included, becomes the link text.
 */
public class LinkPatterns
{
    public static final Pattern ACT_PATTERN = Pattern.compile("@([A-Za-z0-9_-]+)");

    public static final Pattern AREA_PATTERN = Pattern.compile("#([A-Za-z0-9_-]+)");
}
