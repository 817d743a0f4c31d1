/*
 * Wraps a billing response code with a readable message, treating code 0 as success and any other
 * code as failure.
 */
package unnamed;

public class OperationResult {
    int responseCode;
    String message;

    public OperationResult(int responseCode, String message) {
        this.responseCode = responseCode;
        // A null or whitespace-only message is replaced by the code's description alone; otherwise
        // the description is appended, e.g. "Purchase failed (response: ...)".
        if(message == null || message.trim().length() == 0) {
            this.message = BillingHelper.getResponseDescription(responseCode);
        } else {
            this.message = message + " (response: " + BillingHelper.getResponseDescription(responseCode) + ")";
        }
    }

    public String getMessage() {
        return this.message;
    }

    public boolean isSuccess() {
        return this.responseCode == 0;
    }

    public boolean isFailure() {
        return !this.isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + this.getMessage();
    }
}
