package um.model;

/**
 * The server's answer to a post: code 0 for success, else a message.
 */
public class BaseResponseModel {

    /**
     * An answer without a code field reads as 0, the success code.
     */
    private int code;
    private String message;

    public int getCode() {
        return code;
    }
}
