package norlalin;

import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * Icon lookup with a per-name cache. Names are resolved under the images folder next to this
 * class.
 */
public class Icons {

    private static final Class resourceObject=Icons.class;

    private static HashMap<String,ImageIcon> icons=new HashMap();
    /**
     * Loaded once when the class is initialised. getIcon returns it for empty names and for names
     * with no resource.
     */
    private static final ImageIcon unknownIcon=getIconNoCached("unknown.png");

    /**
     Vrát objekt ImageIcon definovaný názvom mIcon. Ak objekt nemôže byť vrátený, je vrátený
     znak predstavujúci neznámu ikonu.
     @param mIcon názov ikony.
     @return objekt ImageIcon definovaný názvom mIcon.
     */
    public static ImageIcon getIcon(String mIcon) {
        if (mIcon == null || mIcon.length() == 0)
            return unknownIcon;

        // Only icons that loaded are cached, so a missing name is looked up again on every call.
        ImageIcon result=icons.get(mIcon);
        if (result != null)
            return result;

        result=getIconNoCached(mIcon);
        if (result == null)
            return unknownIcon;

        icons.put(mIcon,result);
        return result;
    }

    /**
     Vrát znak definovaný menom mIcon z adresára skutočných ikon. Ak znak neexistuje, je vrátená
     hodnota null.
     @param mIcon meno ikony.
     @return inštancia ImageIcon alebo null v prípade neznámeho znaku.
     */
    private static ImageIcon getIconNoCached(String mIcon){
        if (mIcon == null || mIcon.length() == 0)
            return null;

        return loadIcon("images/"+mIcon);
    }

    /**
     Vrát znak z lokácie path alebo null v prípade neplatného znaku.
     @param path miesto definovania znaku.
     @return inštancia ImageIcon.
     */
    private static ImageIcon loadIcon(String path) {
        // Without a leading slash the path is relative to this class's package, e.g. "ok.png"
        // resolves to norlalin/images/ok.png.
        URL url=resourceObject.getResource(path);
        if (url == null)
            return null;
        return new ImageIcon(url);
    }

}
