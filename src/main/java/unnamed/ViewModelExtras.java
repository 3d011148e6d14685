/*
 * Always returns the shared CreationExtras.Empty instance, whatever factory is passed in.
 */
package unnamed;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.viewmodel.CreationExtras;

public abstract class ViewModelExtras {
   public static CreationExtras defaultExtras(HasDefaultViewModelProviderFactory factory) {
      return CreationExtras.Empty.INSTANCE;
   }
}
