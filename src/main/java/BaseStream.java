public class BaseStream {
   public static int marker;
   public boolean failed;
   public String errorText;

   public void close() {
   }
}
