/*
 * Collects the settings of a CustomDialogFragment through chained calls and hands them over in one
 * build step. The listener and type are fixed at construction; title, message, tag and both button
 * labels are optional and reach the fragment as null when never set.
 */
package mp.com.acceptortools.utils;

import mp.com.acceptortools.ui.fragment.CustomDialogFragment;

public class CustomDialogBuilder {

    public static class Builder {

        private String title, message, tag, posLabel, negLabel;
        private final CustomDialogFragment.IYesNoListener iYesNoListener;
        private final CustomDialogType type;

        public Builder(CustomDialogFragment.IYesNoListener iYesNoListener, CustomDialogType type) {
            this.iYesNoListener = iYesNoListener;
            this.type = type;
        }

        /**
         * Each setter returns this so calls chain, and a second call replaces the earlier value.
         */
        public Builder title(String title) {

            this.title = title;
            return this;
        }

        public Builder message(String message) {

            this.message = message;
            return this;
        }

        public Builder tag(String tag) {

            this.tag = tag;
            return this;
        }

        public Builder positiveLabel(String posLabel) {

            this.posLabel = posLabel;
            return this;
        }

        public Builder negativeLabel(String negLabel) {

            this.negLabel = negLabel;
            return this;
        }

        /**
         * Creates a new fragment on every call, so one builder can produce several dialogs with
         * the same settings; setters called afterwards affect only later builds.
         */
        public CustomDialogFragment build() {
            CustomDialogFragment customDialogFragment = new CustomDialogFragment();
            customDialogFragment.setYesNoListener(iYesNoListener);
            customDialogFragment.setDialogType(type);
            customDialogFragment.setPosButtonLabel(posLabel);
            customDialogFragment.setNegButtonLabel(negLabel);
            customDialogFragment.setMessage(message);
            customDialogFragment.setCustomTag(tag);
            customDialogFragment.setTitle(title);
            return customDialogFragment;
        }
    }

}
