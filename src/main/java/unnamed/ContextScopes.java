package unnamed;

import io.opentelemetry.context.ImplicitContextKeyed;
import io.opentelemetry.context.Scope;

public abstract class ContextScopes {
   // Stores the value in a context and makes that context current.
   public static Scope openScope(ImplicitContextKeyed keyed) {
      // The caller must close the returned scope to restore the previous context, and scopes
      // should close in reverse order.
      return io.opentelemetry.context.u191eu1d8cu11fau30b3u37f2u1f69ue40u347au1c20u40eu3ef7u1159u3785u403au3f88u6e6u3e1au1128u3fefu10d4u1133u41fau3ae0u3d7bu3d8bu160bu41b9u452u1471u4f6u361au399u3804u1721u4012u758u3fe6u3d06.ᡇ㚌ʅኵⳈ㮣㟢㬧₠㓗ഒ㲖Ἆ㨓ḽߖᚏ㵄ሊ㭫ଳ㕐ヷ䀙Ỏ㗃ᖴಸ䂦()
            .with(keyed).makeCurrent();
   }
}
