// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

public class ChatMessage {
    private final boolean outgoing;
    private final String textContent;
    private final Content fileTransferInformation;
    private String appdata;

    ChatMessage(boolean outgoing, String textContent, Content fileTransferInformation) {
        this.outgoing = outgoing;
        this.textContent = textContent;
        this.fileTransferInformation = fileTransferInformation;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public String getTextContent() {
        return textContent;
    }

    /** The attached file's description, or null for a text message. */
    public Content getFileTransferInformation() {
        return fileTransferInformation;
    }

    public String getAppdata() {
        return appdata;
    }

    public void setAppdata(String appdata) {
        this.appdata = appdata;
    }

    /** No transfer ever runs: there is no file server to reach. */
    public boolean isFileTransferInProgress() {
        return false;
    }

    /** The file server can't be reached, so the download does not start. */
    public boolean downloadContent(Content content) {
        return false;
    }

    public void cancelFileTransfer() {
    }
}
