// Stand-in for a showcase (tip overlay) library (not served): dims the screen but the target, shows
// the content text, and goes away on a touch.
package unnamed;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TipShowcase {
    public static class Builder {
        private final Activity activity;
        private View target;
        private boolean rectangleShape;
        private boolean dismissOnTouch;
        private boolean dismissOnTargetTouch;
        private int contentText;
        private int shapePadding;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTarget(View target) {
            this.target = target;
            return this;
        }

        public Builder withRectangleShape() {
            rectangleShape = true;
            return this;
        }

        /** The tip is added to the decor view, so it always covers the navigation bar. */
        public Builder renderOverNavigationBar() {
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            this.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setDismissOnTargetTouch(boolean dismissOnTargetTouch) {
            this.dismissOnTargetTouch = dismissOnTargetTouch;
            return this;
        }

        public Builder setContentText(int resId) {
            contentText = resId;
            return this;
        }

        public Builder setShapePadding(int padding) {
            shapePadding = padding;
            return this;
        }

        public void show() {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            Rect hole = new Rect();
            Path shape = new Path();
            if (target != null && target.getGlobalVisibleRect(hole)) {
                hole.inset(-shapePadding, -shapePadding);
                if (rectangleShape) {
                    shape.addRect(new RectF(hole), Path.Direction.CW);
                } else {
                    shape.addCircle(hole.exactCenterX(), hole.exactCenterY(), Math.max(hole.width(), hole.height()) / 2f, Path.Direction.CW);
                }
            }
            FrameLayout tip = new FrameLayout(activity) {
                @Override
                protected void dispatchDraw(Canvas canvas) {
                    canvas.save();
                    canvas.clipOutPath(shape);
                    canvas.drawColor(0xB3000000);
                    canvas.restore();
                    super.dispatchDraw(canvas);
                }

                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    boolean onTarget = hole.contains((int) event.getX(), (int) event.getY());
                    if (event.getAction() == MotionEvent.ACTION_UP && (dismissOnTouch || onTarget && dismissOnTargetTouch)) {
                        decor.removeView(this);
                    }
                    return true;
                }
            };
            TextView text = new TextView(activity);
            text.setText(contentText);
            text.setTextColor(Color.WHITE);
            text.setTextSize(18);
            text.setGravity(Gravity.CENTER);
            text.setPadding(48, 96, 48, 96);
            // The text goes in the half of the screen away from the target.
            int gravity = hole.centerY() > decor.getHeight() / 2 ? Gravity.TOP : Gravity.BOTTOM;
            tip.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
            decor.addView(tip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
