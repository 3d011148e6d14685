/*
 * Gets a span's instrumentation scope by reading its instrumentation library info and converting
 * it with InstrumentationScopeUtil into an InstrumentationScopeInfo.
 */
package unnamed;

import io.opentelemetry.sdk.common.InstrumentationScopeInfo;
import io.opentelemetry.sdk.internal.InstrumentationScopeUtil;
import io.opentelemetry.sdk.trace.ReadableSpan;

public abstract class SpanScopes {
   public static InstrumentationScopeInfo getInstrumentationScope(ReadableSpan span) {
      return InstrumentationScopeUtil.toInstrumentationScopeInfo(span.getInstrumentationLibraryInfo());
   }
}
