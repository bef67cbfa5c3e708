package DirUser;

/**
 *
 * This exception holds the error code and message of a failed operation.
 *
 */

public class OperationError extends Exception {

   private int error;    // error code (given in constructor)
   private String message = "";       // error message (given in constructor)

  /**
   * A null message is replaced with "Message not found", so getErrorMsg never returns null.
   */
  public OperationError (int error, String message) {

     super(message);
     this.error = error;
     if (message !=  null) {
         this.message = new String(message);
     }
     else {
         this.message = new String("Message not found");
     }    
  }


/**
 * ErrorCode property.
 ***/
  public int getErrorCode () {
     return this.error;
  }

/**
 * ErrorMessage property.
 ***/
  public String getErrorMsg() {
     return this.message;
  }
}
