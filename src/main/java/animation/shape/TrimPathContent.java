/*
 * Turns trim-path data into three float animations for start, end and offset, hands each one to
 * the animation builder, and subscribes itself to all three. A change in any of them reaches
 * notifyListeners, which passes the signal on to every listener added through addListener, so
 * dependants follow all three values through this one object. Content-change notifications are
 * ignored.
 */
package animation.shape;

import animation.animatable.AnimatableValue;
import animation.content.TrimPathData;
import animation.keyframe.AnimationListener;
import animation.keyframe.BaseAnimation;
import animation.keyframe.FloatAnimation;
import animation.layer.AnimationBuilder;

import com.airbnb.lottie.model.content.ShapeTrimPath;

import java.util.ArrayList;
import java.util.List;

public final class TrimPathContent implements NetworkContext, AnimationListener {
    public final ArrayList listeners = new ArrayList();
    public final boolean hidden;
    public final ShapeTrimPath.Type trimType;
    public final FloatAnimation start;
    public final FloatAnimation end;
    public final FloatAnimation offset;

    public TrimPathContent(AnimationBuilder animationBuilder, TrimPathData trimPathData) {
        // Dereferencing the argument makes a null TrimPathData fail here with a
        // NullPointerException before any field is read.
        trimPathData.getClass();
        this.hidden = trimPathData.hidden;
        this.trimType = (ShapeTrimPath.Type) trimPathData.type;
        BaseAnimation startAnimation = trimPathData.start.createAnimation();
        this.start = (FloatAnimation) startAnimation;
        BaseAnimation endAnimation = ((AnimatableValue) trimPathData.end).createAnimation();
        this.end = (FloatAnimation) endAnimation;
        BaseAnimation offsetAnimation = ((AnimatableValue) trimPathData.offset).createAnimation();
        this.offset = (FloatAnimation) offsetAnimation;
        animationBuilder.addAnimation(startAnimation);
        animationBuilder.addAnimation(endAnimation);
        animationBuilder.addAnimation(offsetAnimation);
        // Registering this object as a listener is what routes value changes from the three
        // animations into notifyListeners.
        startAnimation.addListener(this);
        endAnimation.addListener(this);
        offsetAnimation.addListener(this);
    }

    public final void addListener(AnimationListener animationListener) {
        this.listeners.add(animationListener);
    }

    @Override
    public final void notifyListeners() {
        // Listeners run in the order they were added; addListener does not check for duplicates,
        // so one added twice is notified twice.
        for (int i = 0; i < this.listeners.size(); i++) {
            ((AnimationListener) this.listeners.get(i)).notifyListeners();
        }
    }

    @Override
    public final void onContentsChanged(List list, List list2) {
    }
}
