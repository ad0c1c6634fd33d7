// Stand-in for Acp's request options (com.mylhyl.acp.AcpOptions) and their Builder. The stand-in
// shows no dialog with buttons, so their texts are not kept.
package com.mylhyl.acp;

public class AcpOptions {

    private final String[] permissions;
    private final String deniedMessage;

    private AcpOptions(Builder b) {
        permissions = b.permissions;
        deniedMessage = b.deniedMessage;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public String getDeniedMessage() {
        return deniedMessage;
    }

    public static class Builder {
        private String[] permissions = new String[0];
        private String deniedMessage;

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setDeniedMessage(String deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        /**
         * Acp labels the close and settings buttons of its denied dialog with these two texts.
         * Both setters ignore them here.
         */
        public Builder setDeniedCloseBtn(String deniedCloseBtn) {
            return this;
        }

        public Builder setDeniedSettingBtn(String deniedSettingBtn) {
            return this;
        }

        public AcpOptions build() {
            return new AcpOptions(this);
        }
    }
}
