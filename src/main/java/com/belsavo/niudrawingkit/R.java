package com.belsavo.niudrawingkit;

public final class R {
    public static final class anim {
        public static int silding_down_anim=0x7f050000;
        public static int silding_up_anim=0x7f050001;
    }
    public static final class attr {
        public static int bar_length=0x7f01002d;
        public static int bar_orientation_horizontal=0x7f010030;
        public static int bar_pointer_halo_radius=0x7f01002f;
        public static int bar_pointer_radius=0x7f01002e;
        public static int bar_thickness=0x7f01002c;
        public static int color_center_halo_radius=0x7f010029;
        public static int color_center_radius=0x7f010028;
        public static int color_pointer_halo_radius=0x7f01002b;
        public static int color_pointer_radius=0x7f01002a;
        public static int color_wheel_radius=0x7f010026;
        public static int color_wheel_thickness=0x7f010027;
    }
    public static final class color {
        public static int black=0x7f0b0018;
        public static int holo_blue=0x7f0b001a;
        public static int holo_green=0x7f0b001f;
        public static int holo_purple=0x7f0b001d;
        public static int holo_red=0x7f0b001c;
        public static int holo_yellow=0x7f0b001e;
        public static int trans_black=0x7f0b001b;
        public static int transparent=0x7f0b0017;
        public static int white=0x7f0b0019;
    }
    public static final class dimen {
        public static int activity_horizontal_margin=0x7f0d0000;
        public static int activity_vertical_margin=0x7f0d0001;
        public static int bar_length=0x7f0d0009;
        public static int bar_pointer_halo_radius=0x7f0d000b;
        public static int bar_pointer_radius=0x7f0d000a;
        public static int bar_thickness=0x7f0d0008;
        public static int color_center_halo_radius=0x7f0d0004;
        public static int color_center_radius=0x7f0d0005;
        public static int color_pointer_halo_radius=0x7f0d0006;
        public static int color_pointer_radius=0x7f0d0007;
        public static int color_wheel_radius=0x7f0d0002;
        public static int color_wheel_thickness=0x7f0d0003;
    }
    public static final class drawable {
        public static int airbrush_light=0x7f020004;
        public static int color_btn_nor=0x7f020053;
        public static int color_btn_press=0x7f020054;
        public static int color_btn_selector=0x7f020055;
        public static int expand_btn_nor=0x7f02008b;
        public static int expand_btn_press=0x7f02008c;
        public static int expand_btn_selector=0x7f02008d;
        public static int flower=0x7f02008f;
        public static int fountainpen=0x7f020090;
        public static int grayline_img=0x7f020092;
        public static int ic_launcher=0x7f02009f;
        public static int ic_options_menu=0x7f0200a3;
        public static int ic_options_menu_selected_new=0x7f0200a4;
        public static int ma_delete_user=0x7f0200c9;
        public static int ma_delete_user_selected=0x7f0200ca;
        public static int menu_split_line=0x7f0200ce;
        public static int shadow_bottom=0x7f02012b;
        public static int shadow_top=0x7f02012c;
        public static int tools_bar_bg=0x7f020153;
    }
    public static final class id {
        public static int action_settings=0x7f10024b;
        public static int circle_fill_type=0x7f1001d0;
        public static int circle_type=0x7f1001cf;
        public static int clear_btn=0x7f100025;
        public static int color_btn=0x7f10001e;
        public static int colorful_type=0x7f1001d5;
        public static int effect_btn=0x7f100021;
        public static int expanded_btn=0x7f100027;
        public static int ink_type=0x7f1001cd;
        public static int line_type=0x7f1001ce;
        public static int niudrawingview=0x7f10001c;
        public static int opacitybar=0x7f100095;
        public static int option1=0x7f10024c;
        public static int option2=0x7f10024d;
        public static int outer_type=0x7f1001d4;
        public static int pen_type=0x7f1001d6;
        public static int pic_btn=0x7f100022;
        public static int picker=0x7f100093;
        public static int re_btn=0x7f100023;
        public static int rect_fill_type=0x7f1001d2;
        public static int rect_type=0x7f1001d1;
        public static int save_btn=0x7f100026;
        public static int solid_type=0x7f1001d3;
        public static int svbar=0x7f100094;
        public static int text_btn=0x7f10001f;
        public static int text_cancel_btn=0x7f100225;
        public static int text_container=0x7f100028;
        public static int text_done_btn=0x7f100226;
        public static int text_editview=0x7f100223;
        public static int text_format_container=0x7f100224;
        public static int text_size_seekbar=0x7f100222;
        public static int text_size_tv=0x7f100221;
        public static int tool_btn=0x7f100020;
        public static int tool_container=0x7f10001d;
        public static int un_btn=0x7f100024;
    }
    public static final class layout {
        public static int activity_main=0x7f040000;
        public static int color_dialog_layout=0x7f04000d;
        public static int popupmenu_layout=0x7f040047;
        public static int text_container_layout=0x7f040054;
    }
    public static final class menu {
        public static int main=0x7f0f0001;
        public static int options_menu=0x7f0f0002;
    }
    public static final class mipmap {
        public static int user_delete=0x7f030000;
    }
    public static final class string {
        public static int action_settings=0x7f0a0027;
        public static int app_name=0x7f0a0026;
        public static int circle=0x7f0a002f;
        public static int circle_fill=0x7f0a0030;
        public static int colorful=0x7f0a002a;
        public static int empty=0x7f0a002d;
        public static int hello_world=0x7f0a0028;
        public static int ink=0x7f0a0029;
        public static int inner_glow=0x7f0a002c;
        public static int line=0x7f0a0034;
        public static int mytxt=0x7f0a0035;
        public static int option1=0x7f0a0036;
        public static int option2=0x7f0a0037;
        public static int outer_glow=0x7f0a002b;
        public static int pen=0x7f0a0033;
        public static int rect=0x7f0a0031;
        public static int rect_fill=0x7f0a0032;
        public static int solid=0x7f0a002e;
    }
    public static final class style {
        public static int AppBaseTheme=0x7f090005;
        public static int AppTheme=0x7f090006;
    }
    public static final class styleable {
        /** Attributes that can be used with a ColorBars.
    <p>Includes the following attributes:</p>
    <table>
    <colgroup align="left" />
    <colgroup align="left" />
    <tr><th>Attribute</th><th>Description</th></tr>
    <tr><td><code>{@link #ColorBars_bar_length com.belsavo.niudrawingkit:bar_length}</code></td><td></td></tr>
    <tr><td><code>{@link #ColorBars_bar_orientation_horizontal com.belsavo.niudrawingkit:bar_orientation_horizontal}</code></td><td></td></tr>
    <tr><td><code>{@link #ColorBars_bar_pointer_halo_radius com.belsavo.niudrawingkit:bar_pointer_halo_radius}</code></td><td></td></tr>
    <tr><td><code>{@link #ColorBars_bar_pointer_radius com.belsavo.niudrawingkit:bar_pointer_radius}</code></td><td></td></tr>
    <tr><td><code>{@link #ColorBars_bar_thickness com.belsavo.niudrawingkit:bar_thickness}</code></td><td></td></tr>
    </table>
    @see #ColorBars_bar_length
    @see #ColorBars_bar_orientation_horizontal
    @see #ColorBars_bar_pointer_halo_radius
    @see #ColorBars_bar_pointer_radius
    @see #ColorBars_bar_thickness
     */
        public static final int[] ColorBars = {
            0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f,
            0x7f010030
        };
        /**
          <p>This symbol is the offset where the {@link com.belsavo.niudrawingkit.R.attr#bar_length}
          attribute's value can be found in the {@link #ColorBars} array.
          @attr name com.belsavo.niudrawingkit:bar_length
        */
        public static int ColorBars_bar_length = 1;
        /**
          <p>This symbol is the offset where the {@link com.belsavo.niudrawingkit.R.attr#bar_orientation_horizontal}
          attribute's value can be found in the {@link #ColorBars} array.
          @attr name com.belsavo.niudrawingkit:bar_orientation_horizontal
        */
        public static int ColorBars_bar_orientation_horizontal = 4;
        /**
          <p>This symbol is the offset where the {@link com.belsavo.niudrawingkit.R.attr#bar_pointer_halo_radius}
          attribute's value can be found in the {@link #ColorBars} array.
          @attr name com.belsavo.niudrawingkit:bar_pointer_halo_radius
        */
        public static int ColorBars_bar_pointer_halo_radius = 3;
        /**
          <p>This symbol is the offset where the {@link com.belsavo.niudrawingkit.R.attr#bar_pointer_radius}
          attribute's value can be found in the {@link #ColorBars} array.
          @attr name com.belsavo.niudrawingkit:bar_pointer_radius
        */
        public static int ColorBars_bar_pointer_radius = 2;
        /**
          <p>This symbol is the offset where the {@link com.belsavo.niudrawingkit.R.attr#bar_thickness}
          attribute's value can be found in the {@link #ColorBars} array.
          @attr name com.belsavo.niudrawingkit:bar_thickness
        */
        public static int ColorBars_bar_thickness = 0;
        /** Attributes that can be used with a ColorPicker.
    <p>Includes the following attributes:</p>
    <table>
    <colgroup align="left" />
    <colgroup align="left" />
    <tr><th>Attribute</th><th>Description</th></tr>
    <tr><td><code>{@link #ColorPicker_color_center_halo_radius com.belsavo.niudrawingkit:color_center_halo_radius}</code></td><td></td></tr>
    <tr><td><code>{@link #ColorPicker_color_center_radius com.belsavo.niudrawingkit:color_center_radius}</code></td><td></td></tr>
    <tr><td><code>{@link #ColorPicker_color_pointer_halo_radius com.belsavo.niudrawingkit:color_pointer_halo_radius}</code></td><td></td></tr>
    <tr><td><code>{@link #ColorPicker_color_pointer_radius com.belsavo.niudrawingkit:color_pointer_radius}</code></td><td></td></tr>
    <tr><td><code>{@link #ColorPicker_color_wheel_radius com.belsavo.niudrawingkit:color_wheel_radius}</code></td><td></td></tr>
    <tr><td><code>{@link #ColorPicker_color_wheel_thickness com.belsavo.niudrawingkit:color_wheel_thickness}</code></td><td></td></tr>
    </table>
    @see #ColorPicker_color_center_halo_radius
    @see #ColorPicker_color_center_radius
    @see #ColorPicker_color_pointer_halo_radius
    @see #ColorPicker_color_pointer_radius
    @see #ColorPicker_color_wheel_radius
    @see #ColorPicker_color_wheel_thickness
     */
        public static final int[] ColorPicker = {
            0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029,
            0x7f01002a, 0x7f01002b
        };
        /**
          <p>This symbol is the offset where the {@link com.belsavo.niudrawingkit.R.attr#color_center_halo_radius}
          attribute's value can be found in the {@link #ColorPicker} array.
          @attr name com.belsavo.niudrawingkit:color_center_halo_radius
        */
        public static int ColorPicker_color_center_halo_radius = 3;
        /**
          <p>This symbol is the offset where the {@link com.belsavo.niudrawingkit.R.attr#color_center_radius}
          attribute's value can be found in the {@link #ColorPicker} array.
          @attr name com.belsavo.niudrawingkit:color_center_radius
        */
        public static int ColorPicker_color_center_radius = 2;
        /**
          <p>This symbol is the offset where the {@link com.belsavo.niudrawingkit.R.attr#color_pointer_halo_radius}
          attribute's value can be found in the {@link #ColorPicker} array.
          @attr name com.belsavo.niudrawingkit:color_pointer_halo_radius
        */
        public static int ColorPicker_color_pointer_halo_radius = 5;
        /**
          <p>This symbol is the offset where the {@link com.belsavo.niudrawingkit.R.attr#color_pointer_radius}
          attribute's value can be found in the {@link #ColorPicker} array.
          @attr name com.belsavo.niudrawingkit:color_pointer_radius
        */
        public static int ColorPicker_color_pointer_radius = 4;
        /**
          <p>This symbol is the offset where the {@link com.belsavo.niudrawingkit.R.attr#color_wheel_radius}
          attribute's value can be found in the {@link #ColorPicker} array.
          @attr name com.belsavo.niudrawingkit:color_wheel_radius
        */
        public static int ColorPicker_color_wheel_radius = 0;
        /**
          <p>This symbol is the offset where the {@link com.belsavo.niudrawingkit.R.attr#color_wheel_thickness}
          attribute's value can be found in the {@link #ColorPicker} array.
          @attr name com.belsavo.niudrawingkit:color_wheel_thickness
        */
        public static int ColorPicker_color_wheel_thickness = 1;
    }
}
