/*
 * Holds int codes for where a place action came from: unspecified, widget or deeplink.
 */
package logs.visual_element.glq.placeactions.nano;

public interface GeoPlaceActionsTagsProto {

    public interface Ui {
        public static final int DEEPLINK = 2;
        public static final int UNSPECIFIED = 0;
        public static final int WIDGET = 1;
    }
}
