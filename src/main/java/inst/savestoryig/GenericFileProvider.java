/*
 * Subclasses FileProvider without adding anything, so it behaves exactly like the library class.
 */
package inst.savestoryig;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
