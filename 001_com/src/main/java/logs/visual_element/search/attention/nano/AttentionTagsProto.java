/*
 * Holds int codes for whether something is an answer, from never to always.
 */
package logs.visual_element.search.attention.nano;

public interface AttentionTagsProto {

    public interface IsAnswer {
        /**
         * The codes do not rise with likelihood, so compare them only for equality.
         */
        public static final int ALWAYS = 2;
        public static final int LIKELY = 3;
        public static final int NEVER = 1;
        public static final int UNKNOWN = 0;
        public static final int UNLIKELY = 4;
    }
}
