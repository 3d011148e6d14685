/*
 * An IOConsumer that casts its argument to ThresholdingOutputStream and passes it to an IOUtils
 * helper. Its andThen method passes this consumer and the next one to IoConsumers.
 */
package unnamed;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.output.ThresholdingOutputStream;

public final class ThresholdingStreamConsumer implements IOConsumer {
    @Override
    public final void accept(Object stream) {
        IOUtils.ᤞᶌᇺコ㟲Ὡเ㑺ᰠЎ㻷ᅙ㞅䀺㾈ۦ㸚ᄨ㿯ეᄳ䇺㫠㵻㶋ᘋ䆹ђᑱӶ㘚Ι㠄ᜡ䀒ݘ㿦㴆((ThresholdingOutputStream) stream);
    }

    @Override
    public IOConsumer andThen(IOConsumer after) {
        return IoConsumers.andThen(this, after);
    }
}
