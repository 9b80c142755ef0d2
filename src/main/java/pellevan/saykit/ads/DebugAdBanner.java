/*
 * Implements a banner over an already built View for debugging, and mostly holds state. It keeps
 * the ad, its type, the view, the container and a shared event stream, plus mutable floor, bid
 * floor, title, visibility and listener fields that callers set. The constructor creates two cold
 * flows, both from DebugAdBannerFlowBlock, with the flag set to false for loading and true for
 * clicks. destroy detaches the click listener and removes the view from its parent, and leaves the
 * flows and the container alone.
 */
package pellevan.saykit.ads;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.SharedFlow;

public final class DebugAdBanner implements AdBanner {

    public final AdData ad;
    public final AdType adType;
    /**
     * floor and floorIndex start null and change only through their setters; toString prints both.
     */
    public Float floor;
    public Integer floorIndex;
    public final View view;
    public final AdContainer container;
    public final Flow events;
    public final Flow loadingFlow;
    public final Flow clickFlow;
    public final Logger logger;
    /**
     * bidFloor, customTitle, visible and eventListener are plain mutable state with no checks;
     * visible starts false.
     */
    public Integer bidFloor;
    public String customTitle;
    public boolean visible;
    public EventListener eventListener;

    public DebugAdBanner(AdData ad, AdType type, View view, AdContainer container,
                  SharedFlow events, Logger logger) {
        this.ad = ad;
        this.adType = type;
        this.view = view;
        this.container = container;
        // Stored as given; getEvents returns this same stream.
        this.events = events;
        this.logger = logger;

        // FlowKt.flow runs its block anew for each collector; the continuation argument is null
        // and the nested constructors ignore it.
        this.loadingFlow = FlowKt.flow(new DebugAdBanner.LoadingFlowBlock(this, null));
        this.clickFlow = FlowKt.flow(new DebugAdBanner.ClickFlowBlock(this, null));
    }

    @Override
    public AdData getAd() {
        return ad;
    }

    @Override
    public AdType getType() {
        return adType;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public Flow getLoadingFlow() {
        return loadingFlow;
    }

    @Override
    public Float getFloor() {
        return floor;
    }

    @Override
    public void setFloor(Float floor) {
        this.floor = floor;
    }

    @Override
    public Integer getFloorIndex() {
        return floorIndex;
    }

    @Override
    public void setFloorIndex(Integer index) {
        floorIndex = index;
    }

    @Override
    public Flow getEvents() {
        return events;
    }

    @Override
    public Flow getClickFlow() {
        return clickFlow;
    }

    @Override
    public Integer getBidFloor() {
        return bidFloor;
    }

    @Override
    public void setBidFloor(Integer bidFloor) {
        this.bidFloor = bidFloor;
    }

    @Override
    public String getCustomTitle() {
        return customTitle;
    }

    @Override
    public void setCustomTitle(String title) {
        customTitle = title;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean value) {
        visible = value;
    }

    @Override
    public void destroy() {
        logger.log("[DebugAdBanner][destroy] adUnitId=" + ad.getAdUnitId());
        // The click listener is cleared before the view leaves the hierarchy.
        view.setOnClickListener(null);
        ViewParent parent = view.getParent();
        // A view with no ViewGroup parent is left as is, so a second destroy only logs and clears
        // the listener again.
        if(parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    @Override
    public EventListener getEventListener() {
        return eventListener;
    }

    @Override
    public void setEventListener(EventListener value) {
        eventListener = value;
    }

    @Override
    public String toString() {
        return "DebugAdBanner(" +
                "ad=" + ad +
                ", type=" + adType +
                ", floor=" + floor +
                ", floorIndex=" + floorIndex +
                ')';
    }

    /**
     * The loading variant passes false to the shared block; the completion argument is not used.
     */
    public static final class LoadingFlowBlock extends DebugAdBannerFlowBlock {
        public LoadingFlowBlock(DebugAdBanner banner, kotlin.coroutines.Continuation<?> completion) {
            super(banner, false);
        }
    }

    /**
     * The click variant uses the same block with the flag set to true.
     */
    public static final class ClickFlowBlock extends DebugAdBannerFlowBlock {
        public ClickFlowBlock(DebugAdBanner banner, kotlin.coroutines.Continuation<?> completion) {
            super(banner, true);
        }
    }
}
