/*
 * Returns the BooleanList's mutable-copy result, passing the caller's minimum capacity through.
 */
package unnamed;

import com.google.crypto.tink.shaded.protobuf.Internal;

public abstract class ProtobufLists {
    public static Internal.ProtobufList copyWithCapacity(Internal.BooleanList list, int minCapacity) {
        return list.mutableCopyWithCapacity_2(minCapacity);
    }
}
