/**
 * Holds a stream's failure flag and error message, with an empty close.
 */
public class BaseStream {
   public boolean failed;
   public String errorText;

   public void close() {
   }
}
