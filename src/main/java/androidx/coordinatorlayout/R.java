package androidx.coordinatorlayout;

public final class R {
  private R() {}

  public static final class attr {
    public static final int coordinatorLayoutStyle = 2130968891;

    public static final int keylines = 2130969182;

    public static final int layout_anchor = 2130969193;

    public static final int layout_anchorGravity = 2130969194;

    public static final int layout_behavior = 2130969195;

    public static final int layout_dodgeInsetEdges = 2130969247;

    public static final int layout_insetEdge = 2130969258;

    public static final int layout_keyline = 2130969259;

    public static final int statusBarBackground = 2130969942;

    private attr() {}
  }

  public static final class id {
    public static final int bottom = 2131361916;

    public static final int end = 2131362116;

    public static final int left = 2131362307;

    public static final int none = 2131362415;

    public static final int right = 2131362981;

    public static final int start = 2131363084;

    public static final int top = 2131363258;

    private id() {}
  }

  public static final class style {
    public static final int Widget_Support_CoordinatorLayout = 2131952918;

    private style() {}
  }

  public static final class styleable {
    public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;

    public static final int CoordinatorLayout_Layout_layout_anchor = 1;

    public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;

    public static final int CoordinatorLayout_Layout_layout_behavior = 3;

    public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;

    public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;

    public static final int CoordinatorLayout_Layout_layout_keyline = 6;

    public static final int CoordinatorLayout_keylines = 0;

    public static final int CoordinatorLayout_statusBarBackground = 1;

    public static final int[] CoordinatorLayout = new int[] { 2130969182, 2130969942 };

    public static final int[] CoordinatorLayout_Layout = new int[] { 16842931, 2130969193, 2130969194, 2130969195, 2130969247, 2130969258, 2130969259 };

    private styleable() {}
  }
}
