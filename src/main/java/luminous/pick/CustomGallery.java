/*
 * Pairs an image's storage path with a flag for whether it is selected, which starts false.
 */
package luminous.pick;

public class CustomGallery {
    public String sdcardPath;
    public boolean isSelected = false;
}
