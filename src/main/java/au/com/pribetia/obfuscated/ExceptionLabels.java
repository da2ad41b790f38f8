package au.com.pribetia.obfuscated;

import android.support.v7.widget.RecyclerView;

public final class ExceptionLabels {
  public static String appendExceptionLabel(RecyclerView table,
    StringBuilder sb)
  {
    // Appends to the caller's builder, so sb keeps the label after return.
    sb.append(table.exceptionLabel());
    return sb.toString();
  }
}
