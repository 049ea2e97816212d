package weltaVio;

/**
 * One chat message: its sender's name ("Me" for this side) and its text.
 */
public class Message {
    private String senderName;
    private String message;

    public Message(String senderName, String message) {
        this.senderName = senderName;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getSenderName() {
        return senderName;
    }
}
