/*
 * Runs a side drawer that is added full-screen to the Activity decor view, where one progress
 * value from 0 (closed) to 1 (open) drives the drawer's translation, an optional anchor's scale,
 * the scrim tint and the edge shadow painted in onDraw. showPanel attaches the host, inflates and
 * binds the panel, sizes the drawer and animates progress to 1. closeThen queues follow-up actions
 * and animates progress to 0. hideDrawerInternal tears everything down, detaches the host and runs
 * the queued actions last. Touch interception decides when a horizontal swipe becomes a drag,
 * onTouchEvent maps finger movement to progress, and settleAfterDrag picks the end state.
 */
package com.github.tvbox.osc.ui.widget.drawer;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;
import android.widget.AbsSeekBar;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.base.DrawerAnimatorListener;
import androidx.base.DrawerEdge;
import androidx.base.DrawerPanel;
import androidx.base.ViewUtils;
import androidx.core.content.ContextCompat;

import com.github.tvbox.osc.R;

/**
 * 播放器侧边抽屉宿主.
 *
 * <p>以 {@code LayoutParams(MATCH_PARENT, MATCH_PARENT)} 动态 addView 到 Activity 的 DecorView，
 * 承载 panel 内容并驱动抽屉滑入 / 滑出、anchor（播放器容器）缩放以及拖拽手势。
 *
 * <p>关键 UX 行为：
 * <ul>
 *   <li>打开：抽屉横向滑入，使用 {@link #DECEL}。</li>
 *   <li>关闭：抽屉横向滑出，使用 {@link #ACCEL}；{@link #closeThen(Runnable)} 注册的动作
 *       在抽屉收尾后执行。</li>
 *   <li>拖拽：1:1 跟随手指，抽屉位置 / anchor 缩放 / scrim 按 progress 实时同步。</li>
 *   <li>松手：若 |速度| ≥ 阈值 → 沿 fling 方向收尾到 1（在场）或 0（离场）；
 *       慢拖则就近吸附到 0 / 1；ACTION_CANCEL 时同样就近吸附。</li>
 * </ul>
 */
public final class PlayerDrawerHost extends FrameLayout {

    // ==================== Interpolator ====================

    /**
     * 在场 / 打开动画（cubic-bezier(0.05, 0.7, 0.1, 1.0)）。
     * 快速启动、缓慢停稳。用于打开 / 拖拽松手回 1。
     */
    public static final PathInterpolator DECEL = new PathInterpolator(0.05f, 0.7f, 0.1f, 1.0f);
    /**
     * 离场 / 关闭动画（cubic-bezier(0.3, 0.0, 0.8, 0.15)）。
     * 缓慢启动、快速离场。用于关闭抽屉 / 拖拽松手收回 0。
     */
    public static final PathInterpolator ACCEL = new PathInterpolator(0.3f, 0.0f, 0.8f, 0.15f);

    // ==================== 状态 ====================

    @Nullable
    public DrawerPanel panel;
    /**
     * Drawer width in px, at least 1 once showPanel has sized it; it is the full travel distance
     * for translation and the divisor when a drag is turned into progress.
     */
    public int drawerWidth;
    @Nullable
    public View anchorView;

    /**
     * 缩放因子 + 抽屉滑动进度共用的单一进度。
     * 0.0 = 完全关闭，1.0 = 完全展开。
     */
    public float progress;

    /**
     * 承载 panel 内容的容器——一个 FrameLayout 紧贴屏幕一侧。
     * 位移通过 {@code drawerContainer.setTranslationX} 完成。
     */
    public final FrameLayout drawerContainer;

    /**
     * 抽屉外侧点击捕获区。
     *
     * <p>铺满整个宿主，单击即关闭抽屉；没有 anchor 时它的背景色同时充当暗化层。
     */
    @NonNull
    public final View scrimView;

    /**
     * True only between showPanel adding the host to the decor view and hideDrawerInternal or
     * reset removing it.
     */
    public boolean attached;

    /** 抽屉区域底色画笔。 */
    public final Paint scrimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 抽屉边缘阴影画笔。 */
    public final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12dp in px; the widest the edge shadow band can be, and the length of the shadow gradient.
     */
    public final float shadowWidth;
    @NonNull
    public DrawerEdge edge = DrawerEdge.RIGHT;

    /** shadow LinearGradient + 复用 Matrix（避免 onDraw 每帧 alloc）。 */
    @Nullable
    public LinearGradient shadowGradient;
    /**
     * Edge the cached gradient was built for, so onDraw rebuilds the gradient only when the drawer
     * switches sides.
     */
    public boolean gradientFromRight;
    public final Matrix shaderMatrix = new Matrix();

    // 手势相关
    public final int touchSlop;
    /**
     * Compared against a velocity computed in px per second (units 1000), so it is 400dp/s
     * expressed in px.
     */
    public final float flingThreshold;
    /**
     * downX is moved to the current finger position when a drag starts, so progress tracks from
     * startProgress without a jump.
     */
    public float downX, downY;
    @Nullable
    public VelocityTracker velocityTracker;
    /**
     * Set once an intercepted MOVE has passed the slop, direction and scroll checks; cleared on
     * settle, hide and reset.
     */
    public boolean dragging;
    /**
     * Progress at the moment the drag began; onTouchEvent adds the finger delta to it.
     */
    public float startProgress;

    /** 当前正在执行的属性动画（打开 / 关闭 / 收尾）。 */
    @Nullable
    public ValueAnimator settleAnimator;

    /** closeThen 注册的「抽屉收尾后执行」动作。null = 无待执行。 */
    @Nullable
    public Runnable pendingAction;

    /** 是否已保存 anchor 父节点原背景（可能原本就是 null）。 */
    public boolean hasSavedBackground;

    /** 进入抽屉前 anchor 父节点的原背景，关闭时还原。 */
    @Nullable
    public Drawable savedAnchorBackground;
    @Nullable
    public View anchorParent;

    public PlayerDrawerHost(@NonNull Context context) {
        super(context);
        // FrameLayout skips onDraw by default, and the scrim-coloured drawer band and the shadow
        // are painted there.
        setWillNotDraw(false);
        setBackground(null);
        // The same colour fills the container background and the band painted behind it while the
        // drawer slides.
        int panelBg = ContextCompat.getColor(context, R.color.panel_bg);
        scrimPaint.setColor(panelBg);
        float density = context.getResources().getDisplayMetrics().density;
        shadowWidth = 12f * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // fling 阈值以 dp 为单位，转为 px：400dp/s。
        flingThreshold = 400f * density;

        // 必须先 add 暗化区，后 add 抽屉容器，这样内容 panel 稳定显示在 scrim 之上。
        scrimView = new View(context);
        scrimView.setContentDescription("关闭抽屉");
        // A tap outside the drawer closes it with the exit animation and queues no extra action.
        scrimView.setOnClickListener(v -> closeThen(null));
        addView(scrimView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Added second, with END gravity by default; showPanel resets its width and gravity for
        // each panel.
        drawerContainer = new FrameLayout(context);
        drawerContainer.setBackgroundColor(panelBg);
        addView(drawerContainer,
                new LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        Gravity.END));
    }

    /**
     * 判断 (x, y) 处（view 坐标系）是否有可沿 direction 水平滚动的子 View 或 SeekBar，
     * 用于避免抽屉拖拽抢走内容自身的横向手势。
     */
    public static boolean canScrollAt(View view, int direction, float x, float y) {
        // Points outside this view's bounds can't hit it, so the recursion stops there.
        if (x < 0f || y < 0f || x >= view.getWidth() || y >= view.getHeight()) {
            return false;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are checked from top to bottom of the drawing order; the group's scroll is
            // added and their offsets removed so each child tests in its own coordinates.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                // Children that are not VISIBLE are skipped; the first child that reports true
                // ends the search.
                if (child.getVisibility() == View.VISIBLE && canScrollAt(child, direction,
                        x - child.getLeft() + group.getScrollX() - child.getTranslationX(),
                        y - child.getTop() + group.getScrollY() - child.getTranslationY())) {
                    return true;
                }
            }
        }
        // Any SeekBar counts as scrollable in both directions, so a swipe that starts on one never
        // turns into a drawer drag.
        if (view instanceof AbsSeekBar) {
            return true;
        }
        // Negative direction asks whether the content can scroll toward its left side, positive
        // toward its right side.
        return view.canScrollHorizontally(direction);
    }

    // ====================================================================
    // 公共 API
    // ====================================================================

    public final boolean isDrawerShowing() {
        // After hideDrawerInternal the host is GONE, detached and has no panel, so this is false
        // until the next showPanel.
        return attached && panel != null && (progress > 0.01f || getVisibility() == View.VISIBLE);
    }

    @Nullable
    public DrawerPanel getCurrentPanel() {
        return panel;
    }

    public int getDrawerWidthPx() {
        return drawerWidth;
    }

    /**
     * 显示抽屉面板。若已显示其他面板，先立即收掉当前面板（不动画）。
     *
     * @param anchor 随抽屉进度缩放的元素；为 null 时抽屉宽度由 panel 决定，并改用 scrim 暗化。
     */
    public final void showPanel(@NonNull Activity activity, @NonNull DrawerPanel newPanel,
                                @Nullable FrameLayout anchor) {
        // 切换面板：立即把当前 panel 收尾（不动画）
        if (panel != null && panel != newPanel) {
            // Switching panels hides the old one without notify, so its onClosed() callback is skipped,
            // and any pending close action runs at this point.
            hideDrawerInternal(false);
        }
        // The host is added once; the parent check also re-adds it if it was removed from the
        // decor view while still flagged attached. It stays GONE until the panel is bound.
        if (!attached || getParent() == null) {
            ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            attached = true;
            setVisibility(GONE);
        }
        anchorView = anchor;
        edge = newPanel.edge();

        // 取 activity 可视宽：优先用 decor view，fallback display metrics
        int activityWidth = activity.getWindow().getDecorView().getWidth();
        // The decor view is 0 wide before its first layout, so the screen width is used instead.
        if (activityWidth <= 0) {
            activityWidth = activity.getResources().getDisplayMetrics().widthPixels;
        }

        // 源布局宽度：优先 anchor 父节点，其次 anchor 自身，最后 activity 宽度。
        int sourceWidth;
        // Example: an anchor inside a 1920px parent gives a sourceWidth of 1920; an unmeasured
        // parent falls back to the anchor, then to the activity width.
        if (anchor != null) {
            ViewParent parent = anchor.getParent();
            if (parent instanceof View) {
                int parentW = ((View) parent).getWidth();
                sourceWidth = parentW > 0 ? parentW : anchor.getWidth();
            } else {
                sourceWidth = anchor.getWidth();
            }
            // Keeps the width at least 1 so the drawer width below is never 0.
            if (sourceWidth <= 0) sourceWidth = Math.max(1, activityWidth);
        } else {
            sourceWidth = Math.max(1, activityWidth);
        }

        // Example: sourceWidth 1920 gives a 640px drawer. A 1920px anchor scaled to 2/3 keeps
        // 1280px, which leaves exactly the drawer's width free.
        if (anchor != null) {
            // drawerWidth = sourceWidth 的 1/3。
            drawerWidth = sourceWidth <= 0 ? 1 : Math.max(1, sourceWidth / 3);
            // 把 anchor 父节点背景置黑，让 anchor 缩放后的空隙露出黑色。
            restoreAnchorBackground();
            // Any earlier saved background was restored just above, so only the current anchor's
            // parent is tracked.
            ViewParent parent = anchor.getParent();
            if (parent instanceof View) {
                anchorParent = (View) parent;
                // hasSavedBackground separates a saved null background from nothing saved, so a
                // parent that had no background gets null back on restore.
                savedAnchorBackground = anchorParent.getBackground();
                hasSavedBackground = true;
                anchorParent.setBackgroundColor(Color.BLACK);
            }
        } else {
            // Without an anchor the panel reports its own width, raised to at least 1.
            drawerWidth = Math.max(1, newPanel.width(activity));
            // Without an anchor no parent background is changed, so any earlier one is put back
            // here.
            restoreAnchorBackground();
        }

        // panel and host are set before bind so the panel can close itself during bind; the check
        // below detects that.
        panel = newPanel;
        newPanel.host = this;

        // 装载 panel 子面板到 drawerContainer。
        drawerContainer.removeAllViews();
        // Inflated with no parent, so the root's own layout params are replaced by those set on
        // addView below.
        newPanel.root = LayoutInflater.from(activity).inflate(newPanel.layoutId(), null, false);
        newPanel.bind(newPanel.root);
        View panelView = newPanel.root;

        // panel 可能在 bind() 里同步把自己关掉；此时宿主状态也对齐清零。
        if (panel != newPanel) {
            // bind closed the panel, so the anchor transform and parent background are undone and
            // the new view is never added.
            ViewUtils.resetTransform(anchorView);
            restoreAnchorBackground();
            anchorView = null;
            return;
        }

        // The panel view is exactly drawerWidth wide, matching the container.
        drawerContainer.addView(panelView, new FrameLayout.LayoutParams(
                drawerWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutParams lp = (LayoutParams) drawerContainer.getLayoutParams();
        lp.width = drawerWidth;
        // RIGHT pins the container to the end edge; any other edge pins it to the start edge.
        lp.gravity = (edge == DrawerEdge.RIGHT) ? Gravity.END : Gravity.START;
        drawerContainer.setLayoutParams(lp);

        // 初始状态：宿主可见，progress=0，抽屉位于屏幕外侧。
        setVisibility(VISIBLE);
        // Starts fully off screen: for a RIGHT edge with a 640px drawer, translationX is +640.
        progress = 0.0f;
        float startTx = (edge == DrawerEdge.RIGHT) ? drawerWidth : -drawerWidth;
        drawerContainer.setTranslationX(startTx);
        ViewUtils.resetTransform(anchorView);
        // With no anchor, progress 0 gives a fully transparent scrim.
        applyScrimAlpha(progress);

        // onShown runs before the enter animation begins.
        newPanel.onShown();

        // 触发缓入 settle 动画
        startAnimationTo(1f);
    }

    public final void closeThen(@Nullable Runnable action) {
        // With nothing showing, the action runs at once instead of waiting for an animation.
        if (!attached || panel == null) {
            if (action != null) action.run();
            return;
        }
        if (action != null) {
            // Actions chain in call order: closeThen(a) then closeThen(b) runs a, then b, after
            // the hide.
            final Runnable previous = pendingAction;
            pendingAction = previous != null
                    ? () -> { previous.run(); action.run(); }
                    : action;
        }
        // progress 已接近 0 且没有动画在跑：立即收尾，不再走退出动画。
        if (progress <= 0.01f && (settleAnimator == null || !settleAnimator.isRunning())) {
            // Hides at once, and the queued actions run at the end of hideDrawerInternal.
            hideDrawerInternal(true);
            return;
        }
        // Animates to 0.
        startAnimationTo(0f);
    }

    /**
     * 不走动画直接关闭抽屉。
     */
    public final void dismissPanel() {
        // Nothing is showing, but an anchor background saved earlier is still put back.
        if (!attached || panel == null) {
            restoreAnchorBackground();
            return;
        }
        hideDrawerInternal(true);
    }

    // ====================================================================
    // 动画入口
    // ====================================================================

    public final void startAnimationTo(float target) {
        // Cancels any running animation first; its listeners are removed before cancel, so that
        // animator delivers no end or cancel callbacks.
        cancelAnimation();
        float current = progress;
        float delta = target - current;
        // Already at the target: reaching 0 hides the drawer right away, while reaching 1 needs
        // nothing more.
        if (Math.abs(delta) < 0.001f) {
            // 已在终态：直接落地（避免 0 时长动画）。
            if (target <= 0f) {
                hideDrawerInternal(true);
            }
            return;
        }
        boolean opening = target > current;
        // Duration scales with distance. Example: closing from 0.6 takes 0.6 × 250 = 150ms;
        // closing from 0.2 would be 50ms and is raised to the 80ms floor.
        long baseDur = opening ? 300L : 250L;
        // 距离越远时长越长
        long duration = Math.max(80L, (long) (Math.abs(delta) * baseDur));
        settleAnimator = ValueAnimator.ofFloat(current, target);
        settleAnimator.setDuration(duration);
        settleAnimator.setInterpolator(opening ? DECEL : ACCEL);
        // Every frame goes through applyProgress, so progress, translation, anchor scale and scrim
        // stay in step.
        settleAnimator.addUpdateListener(animation -> applyProgress((float) animation.getAnimatedValue()));
        // DrawerAnimatorListener is told whether this animation is opening.
        settleAnimator.addListener(new DrawerAnimatorListener(this, opening));
        settleAnimator.start();
    }

    /** 拖拽结束：取消时就近吸附，否则按 fling 速度或就近决定终态。 */
    private void settleAfterDrag(boolean cancelled) {
        // A cancelled gesture ignores velocity and snaps to the nearer end.
        dragging = false;
        if (cancelled) {
            startAnimationTo(progress >= 0.5f ? 1f : 0f);
            return;
        }
        float xVelocity;
        if (velocityTracker != null) {
            // Units of 1000 give px per second, the same units as flingThreshold.
            velocityTracker.computeCurrentVelocity(1000);
            xVelocity = velocityTracker.getXVelocity();
        } else {
            xVelocity = 0f;
        }
        // 统一成「正值 = 朝关闭方向」
        if (edge != DrawerEdge.RIGHT) {
            // For a LEFT drawer, moving left closes it, so the sign is flipped to make positive
            // mean closing for both edges.
            xVelocity = -xVelocity;
        }
        // Example at density 1: a RIGHT drawer flung right at 600px/s passes the 400 threshold and
        // closes, even if progress is still 0.9.
        if (Math.abs(xVelocity) >= flingThreshold) {
            startAnimationTo(xVelocity > 0f ? 0f : 1f);
            return;
        }
        // A slow release snaps to the nearer end: 0.5 or above opens, below 0.5 closes.
        startAnimationTo(progress >= 0.5f ? 1f : 0f);
    }

    public final void applyProgress(float p) {
        progress = p;
        // 共用 progress 驱动 translationX + anchor scale + scrim。
        float offX = (1f - p) * drawerWidth;
        float tx = (edge == DrawerEdge.RIGHT) ? offX : -offX;
        drawerContainer.setTranslationX(tx);
        applyAnchorTransform(anchorView);
        setBackground(null);
        applyScrimAlpha(p);
        invalidate();
    }

    /**
     * 按 progress 缩放 anchor：完全展开时缩到 2/3，枢轴贴在抽屉对侧边缘、垂直居中。
     */
    private void applyAnchorTransform(@Nullable View anchor) {
        // Without an anchor only the scrim tint shows progress.
        if (anchor == null) return;
        // 宽高 ≤ 0——未测量完成，复位 anchor。
        int w = anchor.getWidth(), h = anchor.getHeight();
        if (w <= 0 || h <= 0) {
            // The anchor has no size yet, so any transform is cleared rather than pivoting around
            // a 0 size.
            ViewUtils.resetTransform(anchor);
            return;
        }
        float t = progress < 0f ? 0f : Math.min(progress, 1f);
        // Example: t 1 gives scale 0.667 and t 0.5 gives 0.833.
        float scale = 1f - (0.3333333f * t);
        // The pivot is on the side away from the drawer, so the anchor shrinks away from it and
        // the freed strip shows the parent's black background.
        anchor.setPivotX(edge == DrawerEdge.RIGHT ? 0f : (float) w);
        anchor.setPivotY(h * 0.5f);
        anchor.setScaleX(scale);
        anchor.setScaleY(scale);
        // Translation is zeroed so that only scale moves the anchor.
        anchor.setTranslationX(0f);
        anchor.setTranslationY(0f);
    }

    /**
     * 无 anchor 时 scrimView 背景为黑色，α = progress * 102；有 anchor 时 scrimView 无背景。
     */
    private void applyScrimAlpha(float p) {
        if (anchorView == null) {
            float a = p;
            if (a < 0f) {
                a = 0f;
            } else if (a > 1f) {
                a = 1f;
            }
            // The alpha goes in the top byte over black: p 1 gives alpha 102, p 0.5 gives 51.
            scrimView.setBackgroundColor((int) (a * 102.0f) << 24);
        } else if (scrimView.getBackground() != null) {
            scrimView.setBackground(null);
        }
    }

    public final void cancelAnimation() {
        if (settleAnimator != null) {
            // Listeners go first, so the cancelled animator's end or cancel callbacks never reach
            // the host.
            settleAnimator.removeAllListeners();
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }

    /**
     * 立即收起抽屉、从父布局移除宿主，最后执行 {@code pendingAction}。
     *
     * @param notify 为 true 时触发 {@link DrawerPanel#onClosed()}；{@code showPanel} 替换面板时用 false。
     */
    public final void hideDrawerInternal(boolean notify) {
        cancelAnimation();
        // The panel is captured before the fields are cleared, so onClosed goes to the panel being
        // closed.
        DrawerPanel closing = panel;
        ViewUtils.resetTransform(anchorView);
        restoreAnchorBackground();
        drawerContainer.removeAllViews();
        if (closing != null) {
            // host is cleared before onClosed, so the callback sees the panel already unlinked.
            closing.host = null;
            if (notify) {
                closing.onClosed();
            }
        }
        panel = null;
        anchorView = null;
        progress = 0f;
        dragging = false;
        setBackground(null);
        // GONE first, then detached; the next showPanel adds the host again.
        setVisibility(GONE);
        if (attached) {
            ViewGroup root = (ViewGroup) getParent();
            if (root != null) root.removeView(this);
            attached = false;
        }
        // pendingAction is cleared before it runs, so an action that calls showPanel or closeThen
        // starts from empty state, and it runs only after the host is fully torn down.
        Runnable action = pendingAction;
        pendingAction = null;
        if (action != null) {
            action.run();
        }
    }

    /**
     * Tears down without animation and without running or keeping queued actions; the velocity
     * tracker is recycled too.
     */
    public final void reset() {
        cancelAnimation();
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        pendingAction = null;
        ViewUtils.resetTransform(anchorView);
        restoreAnchorBackground();
        if (panel != null) {
            // The host is being torn down, so onClosed() is not called and pendingAction is dropped
            // without running.
            panel.host = null;   // 不触发 onClosed()——host 销毁
            panel = null;
        }
        drawerContainer.removeAllViews();
        // Same detach as hideDrawerInternal, but visibility is left as it is.
        if (attached) {
            ViewGroup root = (ViewGroup) getParent();
            if (root != null) root.removeView(this);
            attached = false;
        }
        anchorView = null;
        progress = 0f;
        dragging = false;
        setBackground(null);
    }

    public final void restoreAnchorBackground() {
        // Writes back only when something was saved; the fields are always cleared, so a second
        // call changes nothing.
        if (anchorParent != null && hasSavedBackground) {
            anchorParent.setBackground(savedAnchorBackground);
        }
        anchorParent = null;
        savedAnchorBackground = null;
        hasSavedBackground = false;
    }

    // ====================================================================
    // 绘制
    // ====================================================================

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn when the drawer is effectively closed.
        if (progress <= 0.001f) return;
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) return;
        // Example: a 640px drawer at progress 0.5 shows 320px.
        float visible = drawerWidth * progress;
        if (visible <= 0.5f) return;
        boolean fromRight = edge == DrawerEdge.RIGHT;
        // 抽屉区域底色
        if (fromRight) {
            // The band reaches one extra pixel past the drawer's inner edge.
            canvas.drawRect(width - visible - 1f, 0f, width, height, scrimPaint);
        } else {
            canvas.drawRect(0f, 0f, visible + 1f, height, scrimPaint);
        }
        // 抽屉内侧边缘的 x 坐标，以及边缘外侧剩余宽度
        float edgeX = fromRight ? width - visible : visible;
        // Space between the drawer edge and the far side of the host, which limits how wide the
        // shadow can be.
        float outside = fromRight ? edgeX : width - edgeX;
        float shadow = Math.min(shadowWidth, outside);
        // Under one pixel of room, no shadow is drawn.
        if (shadow < 1f) return;
        if (shadowGradient == null || gradientFromRight != fromRight) {
            if (fromRight) {
                // The gradient is built in local space from 0 to shadowWidth; for a right drawer
                // it stays transparent until 35% and is darkest at the end that touches the
                // drawer.
                shadowGradient = new LinearGradient(0f, 0f, shadowWidth, 0f,
                        new int[]{0, 0, 0x59000000},
                        new float[]{0f, 0.35f, 1f}, Shader.TileMode.CLAMP);
            } else {
                // Mirrored for a left drawer: darkest at 0, next to the drawer edge, and fading
                // out by 65%.
                shadowGradient = new LinearGradient(0f, 0f, shadowWidth, 0f,
                        new int[]{0x59000000, 0, 0},
                        new float[]{0f, 0.65f, 1f}, Shader.TileMode.CLAMP);
            }
            shadowPaint.setShader(shadowGradient);
            gradientFromRight = fromRight;
        }
        shaderMatrix.reset();
        if (fromRight) {
            // The matrix shifts the gradient so its dark end lines up with edgeX; the rect may be
            // narrower than shadowWidth, which clips the light part.
            shaderMatrix.setTranslate(edgeX - shadowWidth, 0f);
            shadowGradient.setLocalMatrix(shaderMatrix);
            canvas.drawRect(edgeX - shadow, 0f, edgeX, height, shadowPaint);
            return;
        }
        // For a left drawer the dark start is placed on edgeX and the shadow extends to the right.
        shaderMatrix.setTranslate(edgeX, 0f);
        shadowGradient.setLocalMatrix(shaderMatrix);
        canvas.drawRect(edgeX, 0f, edgeX + shadow, height, shadowPaint);
    }

    // ====================================================================
    // 手势
    // ====================================================================

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // With no panel, touches get the default FrameLayout handling.
        if (panel == null) {
            return super.onInterceptTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            // Each new gesture starts as a non-drag until the MOVE checks pass.
            dragging = false;
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
            // Once dragging, every MOVE is intercepted so the child gets a cancel and this host's
            // onTouchEvent takes over.
            if (dragging) {
                return true;
            }
            // The panel can turn drag-to-close off completely.
            if (panel.canDragClose()) {
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // Needs horizontal travel past the slop and at least 1.5× the vertical travel.
                // Example: dx 30, dy 15 passes because 30 > 22.5.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) * 1.5f) {
                    // 手指是否朝关闭方向移动
                    boolean closingDirection = edge == DrawerEdge.RIGHT ? dx > 0f : dx < 0f;
                    boolean insideDrawer = true;
                    int width = getWidth();
                    if (width > 0) {
                        // Hit-tests the down point against the visible part of the drawer; a host
                        // not yet laid out treats the point as inside.
                        float visible = drawerWidth * progress;
                        insideDrawer = edge == DrawerEdge.RIGHT ? downX >= width - visible : downX <= visible;
                    }
                    if (insideDrawer) {
                        // 抽屉内部：只拦截朝关闭方向、且内容自身不能横向滚动的手势
                        if (!closingDirection) {
                            return super.onInterceptTouchEvent(event);
                        }
                        // A finger moving right drags content toward its left side, so
                        // canScrollHorizontally(-1) is asked; scrollable content keeps the
                        // gesture.
                        int direction = dx > 0f ? -1 : 1;
                        // The point is converted into the container's coordinates, taking its
                        // slide offset into account.
                        if (canScrollAt(drawerContainer, direction,
                                downX - drawerContainer.getLeft() - drawerContainer.getTranslationX(),
                                downY - drawerContainer.getTop())) {
                            return super.onInterceptTouchEvent(event);
                        }
                    }
                    // A drag that starts outside the drawer, on the scrim side, is taken in either
                    // horizontal direction.
                    dragging = true;
                    // A running open or close animation stops, and the drag continues from the
                    // current progress.
                    cancelAnimation();
                    downX = event.getX();
                    startProgress = progress;
                    return true;
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The gesture ended without a drag, so the tracker is recycled here.
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (panel == null) {
            return super.onTouchEvent(event);
        }
        // The tracker is created here as well, for gestures whose DOWN never passed through
        // interception.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Returning true for DOWN makes this host receive the rest of the gesture.
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            if (dragging) {
                // Example: a RIGHT drawer 640px wide, startProgress 1 and dx +320 give delta -320,
                // so p is 0.5.
                float dx = event.getX() - downX;
                float delta = edge == DrawerEdge.RIGHT ? -dx : dx;
                float p = delta / drawerWidth + startProgress;
                if (p < 0f) {
                    p = 0f;
                } else if (p > 1f) {
                    p = 1f;
                }
                applyProgress(p);
            }
            return true;
        }
        // Actions other than DOWN, MOVE, UP and CANCEL get the default handling.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return super.onTouchEvent(event);
        }
        if (dragging) {
            // Only an active drag is settled; a tap ends with just the tracker being recycled.
            settleAfterDrag(event.getActionMasked() == MotionEvent.ACTION_CANCEL);
        }
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        return true;
    }
}
