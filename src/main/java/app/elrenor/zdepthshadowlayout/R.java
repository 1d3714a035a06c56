package app.elrenor.zdepthshadowlayout;

public final class R {
    public static final class attr {
        public static final int z_depth = 2130772516;
        public static final int z_depth_animDuration = 2130772523;
        public static final int z_depth_doAnim = 2130772524;
        public static final int z_depth_padding = 2130772518;
        public static final int z_depth_paddingBottom = 2130772522;
        public static final int z_depth_paddingLeft = 2130772519;
        public static final int z_depth_paddingRight = 2130772521;
        public static final int z_depth_paddingTop = 2130772520;
        public static final int z_depth_shape = 2130772517;
    }

    public static final class id {
        public static final int oval = 2131558495;
        public static final int rect = 2131558496;
        public static final int z_depth0 = 2131558489;
        public static final int z_depth1 = 2131558490;
        public static final int z_depth2 = 2131558491;
        public static final int z_depth3 = 2131558492;
        public static final int z_depth4 = 2131558493;
        public static final int z_depth5 = 2131558494;
    }

    public static final class string {
        public static final int app_name = 2131099674;
    }

    public static final class styleable {
        public static final int[] ZDepthShadowLayout = new int[]{
                R.attr.z_depth,
                R.attr.z_depth_shape,
                R.attr.z_depth_padding,
                R.attr.z_depth_paddingLeft,
                R.attr.z_depth_paddingTop,
                R.attr.z_depth_paddingRight,
                R.attr.z_depth_paddingBottom,
                R.attr.z_depth_animDuration,
                R.attr.z_depth_doAnim
        };
        public static final int ZDepthShadowLayout_z_depth = 0;
        public static final int ZDepthShadowLayout_z_depth_animDuration = 7;
        public static final int ZDepthShadowLayout_z_depth_doAnim = 8;
        public static final int ZDepthShadowLayout_z_depth_padding = 2;
        public static final int ZDepthShadowLayout_z_depth_paddingBottom = 6;
        public static final int ZDepthShadowLayout_z_depth_paddingLeft = 3;
        public static final int ZDepthShadowLayout_z_depth_paddingRight = 5;
        public static final int ZDepthShadowLayout_z_depth_paddingTop = 4;
        public static final int ZDepthShadowLayout_z_depth_shape = 1;
    }

    public R() {
    }
}
