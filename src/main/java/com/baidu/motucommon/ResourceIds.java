/*
 * Holds integer constants grouped into nested classes by kind: ids, layouts, colors, integers,
 * dimensions, styles, booleans and attributes. Styleable builds int arrays from Attr fields,
 * sometimes led by raw literals, and pairs each array with constants that give positions within
 * it. Attr is the shared link, so a change to an Attr value flows into every array that lists it.
 * Each scalar here is a static final int set from a literal, which makes it a compile-time
 * constant. Code in other classes gets the number copied in at compile time and must be recompiled
 * after a value changes.
 */
package com.baidu.motucommon;

/**
 * Resource id constants.
 */
public final class ResourceIds {

    /**
     * Values are not in declaration order, and no two fields in this class share a value, so a new
     * field needs a number not already used here.
     */
    public static final class Id {
        public static final int none = 2131623970;
        public static final int blank = 2131624040;
        public static final int top = 2131624011;
        public static final int top_left_view_container = 2131624686;
        public static final int top_title_view_container = 2131624688;
        public static final int top_right_view_container = 2131624687;
        public static final int bottom_separator = 2131624690;
        public static final int top_btn_cancel = 2131624684;
        public static final int top_btn_text = 2131624228;
        public static final int top_btn_title = 2131624689;
        public static final int topur_layout = 2131624685;
        public static final int tv_tag_item_contain = 2131624672;
        public static final int tv_tag_item_delete = 2131624673;
        public static final int btn_neutral = 2131624193;
        public static final int btn_ok = 2131624194;
        public static final int btn_cancel = 2131624195;
        public static final int dialog_title = 2131624191;
        public static final int description_tv = 2131624192;
        public static final int update_dlg = 2131624190;
        public static final int back = 2131624039;
        public static final int bottom = 2131624009;
        public static final int cancel = 2131624041;
        public static final int highLight = 2131624044;
        public static final int ok = 2131624045;
        public static final int other = 2131624046;
        public static final int title = 2131624042;
        public static final int triangle = 2131624037;
        public static final int underline = 2131624038;
        public static final int undoredo = 2131624043;
    }

    public static final class Layout {
        public static final int top_bar_layout = 2130968823;
        public static final int tagview_item = 2130968813;
        public static final int top_bar_back_button = 2130968820;
        public static final int top_bar_button = 2130968821;
        public static final int top_bar_cancel_button = 2130968822;
        public static final int alert_dialog = 2130968619;

    }

    /**
     * Color constants in three runs separated by blank lines; no two fields share a value, so a
     * lookup by value maps back to exactly one name.
     */
    public static final class Color2 {
        public static final int half_transparent_black_40 = 2131558484;
        public static final int text_color_normal_black = 2131558551;
        public static final int text_color_highlight_black = 2131558549;
        public static final int text_color_button_pressed_black = 2131558546;
        public static final int photo_picker_background = 2131558504;
        public static final int top_bar_title_color = 2131558562;
        public static final int top_bar_background_black = 2131558558;
        public static final int top_bar_background_white = 2131558560;
        public static final int top_bar_background_orange = 2131558559;
        public static final int top_bar_bottom_separator_color = 2131558561;
        public static final int makeup_guide_bakcground_color = 2131558494;
        public static final int white = 2131558578;

        public static final int default_circle_indicator_page_color = 2131558460;
        public static final int default_circle_indicator_fill_color = 2131558459;
        public static final int default_circle_indicator_stroke_color = 2131558461;
        public static final int default_line_indicator_unselected_color = 2131558463;
        public static final int default_line_indicator_selected_color = 2131558462;
        public static final int default_title_indicator_selected_color = 2131558465;
        public static final int default_title_indicator_text_color = 2131558466;
        public static final int default_title_indicator_footer_color = 2131558464;
        public static final int default_underline_indicator_selected_color = 2131558467;

        public static final int vpi__background_holo_dark = 2131558570;
        public static final int vpi__background_holo_light = 2131558571;
        public static final int vpi__bright_foreground_disabled_holo_dark = 2131558572;
        public static final int vpi__bright_foreground_disabled_holo_light = 2131558573;
        public static final int vpi__bright_foreground_holo_dark = 2131558574;
        public static final int vpi__bright_foreground_holo_light = 2131558575;
        public static final int vpi__bright_foreground_inverse_holo_dark = 2131558576;
        public static final int vpi__bright_foreground_inverse_holo_light = 2131558577;

    }

    /**
     * Because this nested class is named Integer, an unqualified Integer anywhere inside
     * ResourceIds refers to this class rather than java.lang.Integer, so write java.lang.Integer
     * in full if that type is needed in this file.
     */
    public static final class Integer {

        public static final int default_circle_indicator_orientation = 2131296270;
        public static final int default_underline_indicator_fade_length = 2131296274;
        public static final int default_underline_indicator_fade_delay = 2131296273;
        public static final int default_title_indicator_line_position = 2131296272;
        public static final int default_title_indicator_footer_indicator_style = 2131296271;

    }

    /**
     * Declaration order says nothing about value order: top_layout_height is listed last, yet its
     * value falls between top_btn_height and top_layout_margin.
     */
    public static final class Dimen {
        public static final int top_layout_title_icon_size = 2131165562;
        public static final int top_btn_height = 2131165559;
        public static final int top_layout_margin = 2131165561;

        public static final int default_circle_indicator_radius = 2131165417;
        public static final int default_circle_indicator_stroke_width = 2131165418;
        public static final int default_line_indicator_line_width = 2131165421;
        public static final int default_line_indicator_gap_width = 2131165420;
        public static final int default_line_indicator_stroke_width = 2131165422;
        public static final int default_title_indicator_clip_padding = 2131165423;
        public static final int default_title_indicator_text_size = 2131165428;
        public static final int default_title_indicator_footer_line_height = 2131165426;
        public static final int default_title_indicator_footer_indicator_height = 2131165424;
        public static final int default_title_indicator_footer_indicator_underline_padding = 2131165425;
        public static final int default_title_indicator_footer_padding = 2131165427;
        public static final int default_title_indicator_top_padding = 2131165430;
        public static final int default_title_indicator_title_padding = 2131165429;
        public static final int top_layout_height = 2131165560;
    }

    public static final class Style {
        public static final int top_bar_title_txt = 2131362205;
        public static final int Widget_IconPageIndicator = 2131362142;
        public static final int update_dialog = 2131362209;
        public static final int Widget = 2131362076;
    }

    public static final class Bool {
        public static final int default_circle_indicator_snap = 2131427336;
        public static final int default_circle_indicator_centered = 2131427335;
        public static final int default_line_indicator_centered = 2131427337;
        public static final int default_title_indicator_selected_bold = 2131427338;
        public static final int default_underline_indicator_fades = 2131427339;
    }

    /**
     * Styleable refers to these fields by name, so changing a value here changes the matching
     * array entry, while the Styleable position constants stay valid because they hold positions,
     * not values.
     */
    public static final class Attr {
        /**
         * selectedColor is listed in the LinePageIndicator, UnderlinePageIndicator and
         * TitlePageIndicator arrays; strokeWidth and centered are each listed in both
         * CirclePageIndicator and LinePageIndicator.
         */
        public static final int selectedColor = 2130771972;
        public static final int strokeWidth = 2130771973;
        public static final int gapWidth = 2130772099;
        public static final int lineWidth = 2130772098;
        public static final int unselectedColor = 2130771975;

        public static final int centered = 2130771968;
        public static final int left = 2130772377;
        public static final int mid = 2130772378;
        public static final int right = 2130772379;
        public static final int color_dark = 2130772380;
        public static final int leftText = 2130772381;
        public static final int rightText = 2130772382;
        public static final int titleText = 2130772383;
        public static final int titleDrawable = 2130772384;
        public static final int showSeparator = 2130772385;


        public static final int lineMargin = 2130772239;
        public static final int tagMargin = 2130772240;
        public static final int textPaddingLeft = 2130772241;
        public static final int textPaddingRight = 2130772242;
        public static final int textPaddingTop = 2130772243;
        public static final int textPaddingBottom = 2130772244;

        public static final int vpiCirclePageIndicatorStyle = 2130772409;
        public static final int vpiUnderlinePageIndicatorStyle = 2130772414;
        public static final int vpiTitlePageIndicatorStyle = 2130772412;
        public static final int vpiIconPageIndicatorStyle = 2130772410;
        public static final int vpiTabPageIndicatorStyle = 2130772413;
        public static final int vpiLinePageIndicatorStyle = 2130772411;

        public static final int fillColor = 2130772028;
        public static final int pageColor = 2130772029;
        public static final int radius = 2130772030;
        public static final int snap = 2130772031;
        public static final int strokeColor = 2130772032;

        public static final int fades = 2130772401;
        public static final int fadeDelay = 2130772402;
        public static final int fadeLength = 2130772403;

        public static final int selectedBold = 2130772362;
        public static final int titlePadding = 2130772363;
        public static final int topPadding = 2130772364;
        public static final int footerColor = 2130772355;
        public static final int footerLineHeight = 2130772356;
        public static final int footerIndicatorStyle = 2130772357;
        public static final int footerIndicatorHeight = 2130772358;
        public static final int footerIndicatorUnderlinePadding = 2130772359;
        public static final int footerPadding = 2130772360;
        public static final int clipPadding = 2130772354;
        public static final int linePosition = 2130772361;
    }


    /**
     * Each int[] lists attribute values, and each constant named Array_attr holds the position of
     * that attr in Array, so Array[Array_attr] yields it: TopBar[TopBar_titleText] is TopBar[6],
     * which is Attr.titleText. Within every array here, values run in ascending numeric order, and
     * the literals come first because they are smaller than any Attr value. Inserting an entry
     * shifts every later position, so the matching constants must be renumbered at the same time.
     */
    public static final class Styleable {
        /**
         * Nine entries, two leading literals followed by seven Attr fields; the constants below
         * cover positions 0 through 8 but are declared alphabetically, not by position.
         */
        public static final int[] CirclePageIndicator = new int[]{
                0x010100c4, 0x010100d4, Attr.centered, Attr.strokeWidth,
                Attr.fillColor, Attr.pageColor, Attr.radius, Attr.snap,
                Attr.strokeColor};

        /**
         * Points at the second literal; the first literal, at position 0, pairs with
         * CirclePageIndicator_android_orientation.
         */
        public static final int CirclePageIndicator_android_background = 1;

        public static final int CirclePageIndicator_android_orientation = 0;

        public static final int CirclePageIndicator_centered = 2;

        public static final int CirclePageIndicator_fillColor = 4;

        public static final int CirclePageIndicator_pageColor = 5;

        public static final int CirclePageIndicator_radius = 6;

        public static final int CirclePageIndicator_snap = 7;

        public static final int CirclePageIndicator_strokeColor = 8;

        /**
         * Declared last in this group but equal to 3, because Attr.strokeWidth sits directly after
         * Attr.centered in the array.
         */
        public static final int CirclePageIndicator_strokeWidth = 3;

        /**
         * Seven entries, one leading literal and then six Attr fields. Attr.lineWidth comes before
         * Attr.gapWidth here because its value is lower, even though gapWidth is declared first in
         * Attr.
         */
        public static final int[] LinePageIndicator = new int[]{
                0x010100d4, Attr.centered, Attr.selectedColor,
                Attr.strokeWidth, Attr.unselectedColor, Attr.lineWidth,
                Attr.gapWidth};

        public static final int LinePageIndicator_android_background = 0;

        public static final int LinePageIndicator_centered = 1;

        /**
         * gapWidth is the final entry, position 6, one past lineWidth at 5.
         */
        public static final int LinePageIndicator_gapWidth = 6;

        public static final int LinePageIndicator_lineWidth = 5;

        public static final int LinePageIndicator_selectedColor = 2;

        public static final int LinePageIndicator_strokeWidth = 3;

        public static final int LinePageIndicator_unselectedColor = 4;

        /**
         * Six Attr fields and no literal, so positions start at 0 with Attr.lineMargin; the
         * TagView_ position constants are declared further down, after the UnderlinePageIndicator
         * group.
         */
        public static final int[] TagView = new int[]{Attr.lineMargin,
                Attr.tagMargin, Attr.textPaddingLeft,
                Attr.textPaddingRight, Attr.textPaddingTop,
                Attr.textPaddingBottom};

        /**
         * Six style attributes in value order. Title comes before Tab, so the Title constant is 3
         * and the Tab constant is 4, even though both are declared in the reverse order below.
         */
        public static final int[] ViewPagerIndicator = new int[]{
                Attr.vpiCirclePageIndicatorStyle,
                Attr.vpiIconPageIndicatorStyle,
                Attr.vpiLinePageIndicatorStyle,
                Attr.vpiTitlePageIndicatorStyle,
                Attr.vpiTabPageIndicatorStyle,
                Attr.vpiUnderlinePageIndicatorStyle};

        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;

        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;

        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;

        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;

        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;

        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;

        /**
         * Five entries: the literal at 0, then selectedColor, fades, fadeDelay and fadeLength at
         * positions 1 through 4.
         */
        public static final int[] UnderlinePageIndicator = new int[]{
                0x010100d4, Attr.selectedColor, Attr.fades,
                Attr.fadeDelay, Attr.fadeLength};

        public static final int UnderlinePageIndicator_android_background = 0;

        public static final int UnderlinePageIndicator_fadeDelay = 3;

        public static final int UnderlinePageIndicator_fadeLength = 4;

        public static final int UnderlinePageIndicator_fades = 2;

        public static final int UnderlinePageIndicator_selectedColor = 1;

        /**
         * Positions into the TagView array declared above. The padding entries run Left, Right,
         * Top, Bottom, so TagView_textPaddingBottom is 5 and TagView_textPaddingLeft is 2.
         */
        public static final int TagView_lineMargin = 0;

        public static final int TagView_tagMargin = 1;

        public static final int TagView_textPaddingBottom = 5;

        public static final int TagView_textPaddingLeft = 2;

        public static final int TagView_textPaddingRight = 3;

        public static final int TagView_textPaddingTop = 4;

        /**
         * Fifteen entries: three leading literals at positions 0 to 2 and twelve Attr fields at 3
         * to 14. Attr.clipPadding is declared near the end of its Attr block but has the lowest
         * value in that block, so it lands at 4, right after selectedColor.
         */
        public static final int[] TitlePageIndicator = new int[]{
                0x01010095, 0x01010098, 0x010100d4, Attr.selectedColor,
                Attr.clipPadding, Attr.footerColor, Attr.footerLineHeight,
                Attr.footerIndicatorStyle, Attr.footerIndicatorHeight,
                Attr.footerIndicatorUnderlinePadding, Attr.footerPadding,
                Attr.linePosition, Attr.selectedBold, Attr.titlePadding,
                Attr.topPadding};

        public static final int TitlePageIndicator_android_background = 2;

        public static final int TitlePageIndicator_android_textColor = 1;

        /**
         * Each literal slot has an android_ constant, following the three literals in order:
         * textSize at 0, textColor at 1, background at 2.
         */
        public static final int TitlePageIndicator_android_textSize = 0;

        public static final int TitlePageIndicator_clipPadding = 4;

        public static final int TitlePageIndicator_footerColor = 5;

        public static final int TitlePageIndicator_footerIndicatorHeight = 8;

        public static final int TitlePageIndicator_footerIndicatorStyle = 7;

        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;

        public static final int TitlePageIndicator_footerLineHeight = 6;

        public static final int TitlePageIndicator_footerPadding = 10;

        public static final int TitlePageIndicator_linePosition = 11;

        public static final int TitlePageIndicator_selectedColor = 3;

        /**
         * selectedBold is at 12, after linePosition at 11, because its Attr value is one higher,
         * even though it is declared before linePosition in Attr.
         */
        public static final int TitlePageIndicator_selectedBold = 12;

        public static final int TitlePageIndicator_titlePadding = 13;

        public static final int TitlePageIndicator_topPadding = 14;


        /**
         * These nine Attr fields are declared consecutively with consecutive values. Array order
         * and Attr declaration order therefore agree, and each TopBar_x equals how far x sits past
         * Attr.left.
         */
        public static final int[] TopBar = new int[]{
                Attr.left, Attr.mid, Attr.right,
                Attr.color_dark, Attr.leftText, Attr.rightText
                , Attr.titleText, Attr.titleDrawable, Attr.showSeparator
        };

        public static final int TopBar_left = 0;

        public static final int TopBar_mid = 1;

        public static final int TopBar_right = 2;

        public static final int TopBar_color_dark = 3;

        public static final int TopBar_leftText = 4;

        public static final int TopBar_rightText = 5;

        public static final int TopBar_titleText = 6;

        public static final int TopBar_titleDrawable = 7;

        /**
         * showSeparator is the last of the nine entries; a new TopBar attribute appended after it
         * would take position 9 and needs a constant of its own.
         */
        public static final int TopBar_showSeparator = 8;

    }
}
