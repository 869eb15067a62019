/*
 * Holds the int codes for an images mode, with zero meaning unspecified.
 */
package logs.visual_element.search.images.nano;

public interface ImagesTagsProto {

    public interface Mode {
        /**
         * The codes run from 1 to 7 with no gaps or repeats, so each value names exactly one mode.
         */
        public static final int FEATURED = 6;
        public static final int FUN = 7;
        public static final int REFINEMENT = 3;
        public static final int SERP = 1;
        public static final int SOCIAL = 5;
        public static final int UNIVERSAL = 2;
        public static final int UNSPECIFIED = 0;
        public static final int VIEWER = 4;
    }
}
