// Stand-in for Acp's request options (com.mylhyl.acp.AcpOptions) and their Builder.
package com.mylhyl.acp;

public class AcpOptions {

    private final String[] permissions;
    private final String deniedMessage, deniedCloseBtn, deniedSettingBtn;

    private AcpOptions(Builder b) {
        permissions = b.permissions;
        deniedMessage = b.deniedMessage;
        deniedCloseBtn = b.deniedCloseBtn;
        deniedSettingBtn = b.deniedSettingBtn;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public String getDeniedMessage() {
        return deniedMessage;
    }

    public String getDeniedCloseBtn() {
        return deniedCloseBtn;
    }

    public String getDeniedSettingBtn() {
        return deniedSettingBtn;
    }

    public static class Builder {
        private String[] permissions = new String[0];
        private String deniedMessage, deniedCloseBtn, deniedSettingBtn;

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setDeniedMessage(String deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setDeniedCloseBtn(String deniedCloseBtn) {
            this.deniedCloseBtn = deniedCloseBtn;
            return this;
        }

        public Builder setDeniedSettingBtn(String deniedSettingBtn) {
            this.deniedSettingBtn = deniedSettingBtn;
            return this;
        }

        public AcpOptions build() {
            return new AcpOptions(this);
        }
    }
}
