/*
 * Sits in a view's parent slot and forwards every ViewParent call unchanged to the wrapped parent,
 * returning that parent's answers. The only added behaviour is in requestLayout: after the real
 * parent has taken the request, each registered callback runs synchronously on the calling thread,
 * in registration order. The wrapped parent must not be null, since every method dereferences it.
 * Callbacks are never removed, so each one stays for the wrapper's lifetime.
 */
package com.pelvorix.vbox.helper.assistant;

import android.graphics.Rect;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands between a view and its real parent: every call goes on to the parent, and a layout
 * request also tells the callbacks.
 */
public class LayoutParentWrapper implements ViewParent {
    /**
     * Final, so the wrapper cannot be pointed at another parent once built.
     */
    private final ViewParent parent;
    /**
     * A plain ArrayList: adding a callback from inside onLayoutRequested while notification is
     * looping throws ConcurrentModificationException.
     */
    private final List<LayoutChangeCallback> callbacks = new ArrayList<>();

    public LayoutParentWrapper(ViewParent parent) {
        this.parent = parent;
    }

    /**
     * No duplicate check: the same callback added twice runs twice on each layout request.
     */
    public void addCallback(LayoutChangeCallback callback) {
        callbacks.add(callback);
    }

    /**
     * Public, so code can fire the callbacks directly without asking the real parent for another
     * layout pass.
     */
    public void notifyLayoutRequest() {
        for (LayoutChangeCallback callback : callbacks) {
            callback.onLayoutRequested();
        }
    }

    /**
     * Parent first, then callbacks, so a callback that asks isLayoutRequested already sees the
     * wrapped parent's updated flag.
     */
    @Override
    public void requestLayout() {
        parent.requestLayout();
        notifyLayoutRequest();
    }

    /**
     * The wrapper tracks no layout state of its own; this is the wrapped parent's flag.
     */
    @Override
    public boolean isLayoutRequested() {
        return parent.isLayoutRequested();
    }

    /**
     * Invalidation and transparent-region requests reach the real parent exactly as the child sent
     * them, so redraw behaviour is unchanged.
     */
    @Override
    public void requestTransparentRegion(View child) {
        parent.requestTransparentRegion(child);
    }

    @Override
    public void invalidateChild(View child, Rect r) {
        parent.invalidateChild(child, r);
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect r) {
        return parent.invalidateChildInParent(location, r);
    }

    /**
     * Returns the wrapped parent's own parent. A walk up from the child therefore goes child,
     * wrapper, then grandparent, and never visits the wrapped parent itself.
     */
    @Override
    public ViewParent getParent() {
        return parent.getParent();
    }

    /**
     * Focus calls pass through, so focus tracking stays in the wrapped parent.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        parent.requestChildFocus(child, focused);
    }

    @Override
    public void recomputeViewAttributes(View child) {
        parent.recomputeViewAttributes(child);
    }

    @Override
    public void clearChildFocus(View child) {
        parent.clearChildFocus(child);
    }

    /**
     * The offset point is filled in by the wrapped parent; the wrapper adds no offset of its own.
     */
    @Override
    public boolean getChildVisibleRect(View child, Rect r, android.graphics.Point offset) {
        return parent.getChildVisibleRect(child, r, offset);
    }

    @Override
    public View focusSearch(View v, int direction) {
        return parent.focusSearch(v, direction);
    }

    @Override
    public View keyboardNavigationClusterSearch(View currentCluster, int direction) {
        return parent.keyboardNavigationClusterSearch(currentCluster, direction);
    }

    @Override
    public void bringChildToFront(View child) {
        parent.bringChildToFront(child);
    }

    @Override
    public void focusableViewAvailable(View v) {
        parent.focusableViewAvailable(v);
    }

    /**
     * Both context-menu overloads forward as is; the x, y form keeps the touch position the child
     * reported.
     */
    @Override
    public boolean showContextMenuForChild(View originalView) {
        return parent.showContextMenuForChild(originalView);
    }

    @Override
    public boolean showContextMenuForChild(View originalView, float x, float y) {
        return parent.showContextMenuForChild(originalView, x, y);
    }

    @Override
    public void createContextMenu(ContextMenu menu) {
        parent.createContextMenu(menu);
    }

    /**
     * Both action-mode overloads forward unchanged; the three-argument form passes the type, such
     * as ActionMode.TYPE_FLOATING, through as given.
     */
    @Override
    public android.view.ActionMode startActionModeForChild(View originalView, android.view.ActionMode.Callback callback) {
        return parent.startActionModeForChild(originalView, callback);
    }

    @Override
    public android.view.ActionMode startActionModeForChild(View originalView, android.view.ActionMode.Callback callback, int type) {
        return parent.startActionModeForChild(originalView, callback, type);
    }

    @Override
    public void childDrawableStateChanged(View child) {
        parent.childDrawableStateChanged(child);
    }

    /**
     * Passed straight up, so scrolling containers above still honour a child's request not to
     * intercept touches.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        parent.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        return parent.requestChildRectangleOnScreen(child, rectangle, immediate);
    }

    /**
     * The wrapped parent sends or vetoes accessibility events; the wrapper returns its verdict.
     */
    @Override
    public boolean requestSendAccessibilityEvent(View child, AccessibilityEvent event) {
        return parent.requestSendAccessibilityEvent(child, event);
    }

    @Override
    public void childHasTransientStateChanged(View child, boolean hasTransientState) {
        parent.childHasTransientStateChanged(child, hasTransientState);
    }

    @Override
    public void requestFitSystemWindows() {
        parent.requestFitSystemWindows();
    }

    /**
     * The accessibility parent is whatever the wrapped parent reports, not the wrapper.
     */
    @Override
    public ViewParent getParentForAccessibility() {
        return parent.getParentForAccessibility();
    }

    @Override
    public void notifySubtreeAccessibilityStateChanged(View child, View source, int changeType) {
        parent.notifySubtreeAccessibilityStateChanged(child, source, changeType);
    }

    /**
     * This and the following direction and alignment queries are answered by the wrapped parent,
     * so right-to-left layout and text handling are unchanged by the wrapper.
     */
    @Override
    public boolean canResolveLayoutDirection() {
        return parent.canResolveLayoutDirection();
    }

    @Override
    public boolean isLayoutDirectionResolved() {
        return parent.isLayoutDirectionResolved();
    }

    @Override
    public int getLayoutDirection() {
        return parent.getLayoutDirection();
    }

    @Override
    public boolean canResolveTextDirection() {
        return parent.canResolveTextDirection();
    }

    @Override
    public boolean isTextDirectionResolved() {
        return parent.isTextDirectionResolved();
    }

    @Override
    public int getTextDirection() {
        return parent.getTextDirection();
    }

    @Override
    public boolean canResolveTextAlignment() {
        return parent.canResolveTextAlignment();
    }

    @Override
    public boolean isTextAlignmentResolved() {
        return parent.isTextAlignmentResolved();
    }

    @Override
    public int getTextAlignment() {
        return parent.getTextAlignment();
    }

    /**
     * Nested scrolling: the wrapper never consumes distance or flings itself; accept decisions and
     * results come from the wrapped parent.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return parent.onStartNestedScroll(child, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        parent.onNestedScrollAccepted(child, target, nestedScrollAxes);
    }

    @Override
    public void onStopNestedScroll(View target) {
        parent.onStopNestedScroll(target);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        parent.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // The wrapped parent writes the consumed array, and the scrolling child reads it
        // afterwards.
        parent.onNestedPreScroll(target, dx, dy, consumed);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return parent.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return parent.onNestedPreFling(target, velocityX, velocityY);
    }

    @Override
    public boolean onNestedPrePerformAccessibilityAction(View target, int action, android.os.Bundle arguments) {
        return parent.onNestedPrePerformAccessibilityAction(target, action, arguments);
    }

    /**
     * Called with no arguments, so an implementation must keep its own reference to whatever it
     * watches.
     */
    public interface LayoutChangeCallback {
        void onLayoutRequested();
    }
}
