/*
 * Gathers the library's resource ids into nested holder classes by kind (layouts, strings, styles,
 * styleable attributes and view ids), so the library's classes reach each one as
 * ResourceIds.Kind.name. The holders contain no logic; each value is read when its holder class is
 * initialized. A resource that code should reach this way needs a member here with the same name.
 */
package com.nortavan.pzsharedlibrary.common;

/**
 * The library's own resources under the names its classes use. Each member is the resource of the
 * same name in the library's R.
 */
public class ResourceIds
{
    /**
     * Layouts for the library's activities and dialogs; the prefix, activity_ or dialog_, tells
     * which kind each one is.
     */
    public static class LayoutIds
    {
        public static final int activity_permission = R.layout.activity_permission;
        public static final int activity_popout = R.layout.activity_popout;
        public static final int activity_push_content = R.layout.activity_push_content;
        public static final int dialog_bottomsheet = R.layout.dialog_bottomsheet;
        public static final int dialog_imageview = R.layout.dialog_imageview;
        public static final int dialog_print = R.layout.dialog_print;
        public static final int dialog_webview = R.layout.dialog_webview;
    }

    /**
     * Ids of the four print_ strings only; the text itself is resolved through a Context's
     * resources, not stored here.
     */
    public static class StringIds
    {
        public static final int print_grocery_friend_you = R.string.print_grocery_friend_you;
        public static final int print_per_piece = R.string.print_per_piece;
        public static final int print_total_euro_text = R.string.print_total_euro_text;
        public static final int print_total_token_text = R.string.print_total_token_text;
    }

    public static class StyleIds
    {
        public static final int pzDialogAnimationUpDown = R.style.pzDialogAnimationUpDown;
        public static final int pzFullScreenDialog = R.style.pzFullScreenDialog;
    }

    /**
     * pzHighlightImageButton is the attribute array passed to obtainStyledAttributes; the three
     * int members are indexes into the TypedArray it returns, one per attribute.
     */
    public static class Styleable
    {
        public static final int[] pzHighlightImageButton = R.styleable.pzHighlightImageButton;
        public static final int pzHighlightImageButton_ib_highlightPreview = R.styleable.pzHighlightImageButton_ib_highlightPreview;
        public static final int pzHighlightImageButton_ib_highlightTintColor = R.styleable.pzHighlightImageButton_ib_highlightTintColor;
        public static final int pzHighlightImageButton_ib_highlightTintMode = R.styleable.pzHighlightImageButton_ib_highlightTintMode;
    }

    /**
     * View ids grouped by their prefixes friend_, print_, pz_imagedialog_ and share_dialog_, kept
     * in name order.
     */
    public static class ViewIds
    {
        public static final int friend_get_name = R.id.friend_get_name;
        public static final int friend_name_container = R.id.friend_name_container;
        public static final int print_add_more_friends = R.id.print_add_more_friends;
        public static final int print_dialog_select_friend = R.id.print_dialog_select_friend;
        public static final int print_dialog_text = R.id.print_dialog_text;
        public static final int print_dialog_title = R.id.print_dialog_title;
        public static final int print_dialog_total = R.id.print_dialog_total;
        public static final int pz_imagedialog_action_btn = R.id.pz_imagedialog_action_btn;
        public static final int pz_imagedialog_bottom = R.id.pz_imagedialog_bottom;
        public static final int pz_imagedialog_desc = R.id.pz_imagedialog_desc;
        public static final int pz_imagedialog_image = R.id.pz_imagedialog_image;
        public static final int pz_imagedialog_progress_bar = R.id.pz_imagedialog_progress_bar;
        public static final int pz_imagedialog_title = R.id.pz_imagedialog_title;
        public static final int pz_imagedialog_top = R.id.pz_imagedialog_top;
        public static final int share_dialog_toolbar = R.id.share_dialog_toolbar;
    }
}
