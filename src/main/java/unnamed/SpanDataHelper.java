/*
 * Reads identifiers and scope from an OpenTelemetry SpanData. The span, trace and parent ids come
 * from its two span contexts.
 */
package unnamed;

import io.opentelemetry.sdk.common.InstrumentationScopeInfo;
import io.opentelemetry.sdk.internal.InstrumentationScopeUtil;
import io.opentelemetry.sdk.trace.data.SpanData;

public abstract class SpanDataHelper {

  public static String getSpanId2(SpanData spanData) {
    return spanData.getSpanContext().getSpanId();
  }

  public static String getTraceId2(SpanData spanData) {
    return spanData.getSpanContext().getTraceId();
  }

  public static InstrumentationScopeInfo getInstrumentationScope(SpanData spanData) {
    // Converts the span's instrumentation library info into an InstrumentationScopeInfo through
    // the SDK's internal utility.
    return InstrumentationScopeUtil.toInstrumentationScopeInfo(spanData.getInstrumentationLibraryInfo());
  }

  public static String getParentSpanId(SpanData spanData) {
    return spanData.getParentSpanContext().getSpanId();
  }

}
