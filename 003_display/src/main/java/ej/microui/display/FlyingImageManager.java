package ej.microui.display;

import com.fenreren.tools.ArrayTools;

import ej.bon.Constants;
import ej.error.Message;
import ej.microui.err.MicroUIErrorMessages;

/**
 * Manages the flying images. The display events for the flying images are
 * handled by the Display pump.
 */
public class FlyingImageManager {

  /**
   * the weak references of the flying images
   */
  private static FlyingImageWeakReference[] FlyingImages;

  /**
   * nesting counter of the background restore / skin paint calls
   */
  private static int cptFI;

  /**
   * Creates a new flying image.
   *
   * @param display
   *          the related Display
   * @param skin
   *          the Image given by the Application, this image will be displayed
   *          as Flying image
   * @return the object {@link FlyingImageIntern} handling the flying
   *         img
   */
  public static FlyingImageIntern createFlyingImage(Display display, Image skin){
    // When this option is false no flying image can be created, and every other method of this
    // class does nothing.
    if(Constants.getBoolean("com.microej.library.microui.flyingimage.enabled")) {
      FlyingImageIntern fi = new FlyingImageImpl();
      fi.initialize(display, skin);
      return fi;
    }
    else {
      throw new RuntimeException(Message.at(new MicroUIErrorMessages(), 16));
    }
  }

  /**
   * Add the {@link FlyingImageWeakReference} to the list.
   *
   * @param ref
   *          the weak reference to add it the list of weakreference
   */
  public static void add(FlyingImageWeakReference ref) {
    if(Constants.getBoolean("com.microej.library.microui.flyingimage.enabled")){
      // The field is reassigned with the array returned by ArrayTools.add.
      FlyingImages = ArrayTools.add(
          getArray(), ref);
      // The reference is also registered with the offscreen pool. FlyingImageWeakReference.remove
      // takes it out of this list again.
      OffscreenWeakRefPool.Singleton.addOffscreen(ref);
    }
  }

  /**
   * Remove the {@link FlyingImageWeakReference} from the list.
   *
   * @param ref
   *          the weak reference to remove it from the list of weakreference
   */
  public static void remove(FlyingImageWeakReference ref) {
    if(Constants.getBoolean("com.microej.library.microui.flyingimage.enabled")){
      FlyingImages = ArrayTools.remove(
          getArray(), ref);
    }
  }

  /**
   * Restores the backgrounds behind the flying images or paints their skins.
   * Calls are counted so that only the outermost restore and the matching
   * final paint are executed.
   *
   * @param gc
   *          The graphic context of the Display.
   * @param restore
   *          true to restore the backgrounds, false to paint the skins.
   */
  public static void changeBackground(GraphicsContext gc, boolean restore) {
    if(Constants.getBoolean("com.microej.library.microui.flyingimage.enabled")){
      boolean change = false;
      if (restore) {
        // The counter makes restore and paint calls nest. Only the restore that raises it to 1 and
        // the paint that brings it back to 0 do any work, so a caller already between a restore
        // and a paint causes no extra redraw. Every restore must be matched by exactly one paint,
        // or later paints never bring it back to 0.
        change = ((++cptFI) == 1);
      } else {
        change = ((--cptFI) == 0);
      }
      if (change) {
        changeBackgroundAlgorithm(gc, restore);
      }
    }
  }

  /**
   * Repaints the flying images: restores their backgrounds then paints their
   * skins.
   *
   * @param g
   *          The graphic context which is modified on a flying image event.
   */
  public static void executeFlyImagePaintMessage(GraphicsContext g) {
    if (Constants.getBoolean("com.microej.library.microui.flyingimage.enabled")) {
      // A restore followed by a paint redraws all flying images at their current positions.
      changeBackground(g, true);
      changeBackground(g, false);
    }
  }

  /**
   * Execute the flying image event regarding the subEvent
   *
   * @param gc
   *          The graphic context which is modified for a flying image event.
   * @param subEvent
   *          the event to execute: 0 shows, 1 hides the flying image
   * @param eventObject
   *          the object concerned by the event
   */
  public static void executeDisplayEvent(GraphicsContext gc, int subEvent,
      Object eventObject) {
    if(Constants.getBoolean("com.microej.library.microui.flyingimage.enabled")){
      // The event data must be a FlyingImageImpl. Sub events other than show and hide are ignored.
      FlyingImageImpl fi= (FlyingImageImpl) eventObject;
      switch (subEvent){
        case DisplayEventData.FLYI_SHOW_EVENT_VAL :
          fi.setShown(gc, true);
          break;
        case DisplayEventData.FLYI_HIDE_EVENT_VAL :
          fi.setShown(gc, false);
          break;
        default :
          break;
      }
    }
  }

  /**
   * Retrieve the array of FlyingImageWeakReference, creating it if needed.
   *
   * @return the array of FlyingImageWeakReference
   */
  private static FlyingImageWeakReference[] getArray() {
    // The empty array is created on first use, so callers never receive null.
    if (FlyingImages == null) {
      FlyingImages = new FlyingImageWeakReference[0];
    }
    return FlyingImages;
  }

  /**
   * Common algorithm of the paint of the background or the skin. Backgrounds
   * are restored from the first to the last flying image, skins are painted
   * from the last to the first one.
   *
   * @param gc
   *          the context we modify.
   * @param backimg
   *          true to restore the backgrounds, false to paint the skins.
   */
  private static void changeBackgroundAlgorithm(GraphicsContext gc,
      boolean backimg) {
    FlyingImageWeakReference[] flyingImages = getArray();
    int l = flyingImages.length;
    if (l == 0) {
      // no flying images to change the background
      return;
    }
    if (backimg) {
      int i = -1;
      while (++i < l) {
        FlyingImageImpl fi =
            (FlyingImageImpl) flyingImages[i].get();
        // null once the image is collected, until a pool sweep removes its reference
        if (fi != null) {
          fi.paintBack(gc);
        }
      }
    }
    else {
      // The display size is read once and used to clip every skin.
      int w = gc.display.getWidth();
      int h = gc.display.getHeight();
      // Skins are painted from the last image to the first, the reverse of the restore order. The
      // first image thus ends on top, and each background is put back only after the skins drawn
      // over it have been removed.
      while (--l >= 0) {
        FlyingImageImpl fi =
            (FlyingImageImpl) flyingImages[l].get();
        if (fi != null) {
          fi.paintSkin(gc, w, h);
        }
      }
    }
  }
}
