/*
 * Checks the app licence once, the first time the app becomes active. The single instance
 * subscribes to DidBecomeActiveNotification, and on that notification checkLicence runs and the
 * subscription is removed. The check reads a plist licence from the assets, compares its operating
 * system, licence type, bundle id and expiry with this build, then verifies an RSA signature over
 * those fields with an embedded public key. Any failure is logged and a centred evaluation notice
 * is shown for about three seconds, while success returns silently.
 */
package com.altero.pugpig.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.CountDownTimer;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Toast;

import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Helper;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpig.util.XMLDOMParser;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.w3c.dom.Node;

class LicenceManager {
    /**
     * Lazily creates the single instance without synchronisation; Application's static field
     * initialiser is what first calls this.
     */
    static LicenceManager getInstance () {
        if (instance == null) {
            instance = new LicenceManager();
        }
        return instance;
    }
    private LicenceManager () {
        // Registers startupNotification by its method name, so this string and the method name
        // must stay in step.
        NotificationCenter.addObserver(this, "startupNotification", Application.DidBecomeActiveNotification, null);
    }
    private void checkLicence () {
        boolean isValid = true;

        String os = null;
        String type = null;
        String bundle = null;
        Date expiry = null;
        String signature = null;

        // Reads the licence from the app's assets through a file URL. A missing file gives null
        // data and marks the licence invalid.
        byte[] datas = DataUtils.dataWithContentsOfURL(URLUtils.URLWithString("file:///android_asset/Pugpig.licence"));
        if (datas != null) {
            XMLDOMParser parser = (XMLDOMParser)new XMLDOMParser().initWithData(datas);
            Node node = parser.nodeFromQuery("/plist/dict");
            if (node != null) {
                node = node.getFirstChild();
                String key = null;
                // Walks the dict's children as key/value pairs: a key element is remembered, and
                // the next string, data or date element is stored under it. Non-element nodes such
                // as whitespace text are skipped, and a value with no pending key is ignored. An
                // unknown key name, a second key before a value, or any other element name ends
                // the walk and leaves the later fields unset.
                while (node != null) {
                    if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                        String nodeName = node.getNodeName();
                        if (key == null && nodeName.equals("key")) {
                            key = node.getTextContent();
                        }
                        else if (nodeName.equals("string") || nodeName.equals("data") || nodeName.equals("date")) {
                            String value = node.getTextContent();
                            if (key != null) {
                                if (key.equals("KGOperatingSystem")) {
                                    os = value;
                                }
                                else if (key.equals("KGLicenceType")) {
                                    type = value;
                                }
                                else if (key.equals("KGBundleIdentifier")) {
                                    bundle = value;
                                }
                                else if (key.equals("KGExpiryDate")) {
                                    // The expiry is parsed as a date from the node itself rather
                                    // than kept as text. A missing expiry means a perpetual
                                    // licence.
                                    expiry = parser.dateFromQuery(".", node);
                                }
                                else if (key.equals("KGSignature")) {
                                    signature = value;
                                }
                                else {
                                    break;
                                }
                                key = null;
                            }
                        }
                        else {
                            break;
                        }
                    }
                    node = node.getNextSibling();
                }
            }
            else {
                isValid = false;
            }
        }
        else {
            isValid = false;
        }

        // The four text fields are required; only the expiry may be absent.
        if (os == null) isValid = false;
        if (type == null) isValid = false;
        if (bundle == null) isValid = false;
        if (signature == null) isValid = false;

        // The licence type must match the build flavour, which isLive decides by whether the
        // DocumentManager class is on the classpath.
        String softwareType = isLive() ? "Live" : "Pro";

        String bundleIdentifier = Application.context().getPackageName();
        // Expiry is compared with the build time read from the APK, not with the current clock, so
        // a build made before expiry keeps passing after that date.
        Date date = getBuildDate();
        // The checks run in a fixed order, and only the first failure is logged.
        if (!isValid) {
            Helper.Log("Licence file missing or corrupted");
        }
        else if (!os.equals("Android")) {
            Helper.Log("Licence not valid for Android");
        }
        else if (!type.equals(softwareType)) {
            Helper.Log("Licence not valid for Pugpig %s", softwareType);
        }
        else if (!bundle.equals(bundleIdentifier)) {
            Helper.Log("Licence not valid for bundle id %s", bundleIdentifier);
        }
        else if (expiry !=null && date.after(expiry)) {
            Helper.Log("Licence expired");
        }
        else {
            TimeZone tz = TimeZone.getTimeZone("UTC");
            GregorianCalendar calendar = new GregorianCalendar(tz, Locale.US);
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            dateFormatter.setTimeZone(tz);
            dateFormatter.setCalendar(calendar);
            // The signed message joins the bundle, the expiry as a UTC timestamp or the word
            // perpetual, the operating system and the type with slashes, for example
            // com.example.app/perpetual/Android/Pro. It must match the signed text exactly.
            String message = String.format("%s/%s/%s/%s", bundle, expiry != null ? dateFormatter.format(expiry) : "perpetual", os, type);
            String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCyohh/FVA1vBQ32cORR/ObcMV9mc3teI+7V6DaxA4rU+/7mNq1+LOTFJwyUK087ub6ZXA8kSPFPFDDq1j9YKBGimeR/iiqavlJxe6o7IkuDNqrNHornjxVGHGtEt+60T5T11UCE80LEkPFI7UGswWWs3g3wwM2MCV02AFAsTn/EwIDAQAB";

            if (!validateMessage(publicKey, message, signature)) {
                Helper.Log("Licence signature failure");
            }
            else {
                // OK
                return;
            }
        }

        final Toast toast = Toast.makeText(Application.context(), "This app is built using an evaluation copy of Pugpig. For information on getting a full licence, visit our website at vendor.example/licensing", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        CountDownTimer toastCountDown;
        // With a 3000 ms span and 1000 ms ticks, the timer calls onTick about once a second and
        // then onFinish. Each call re-shows the same toast, so the notice stays up.
        toastCountDown = new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {toast.show();}
            public void onFinish() {toast.show();}
        };
        toastCountDown.start();
    }
    private Date getBuildDate () {
        Date result = null;
        try {
            Context context = Application.context();
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            // The APK is a zip file, and the stored modification time of its classes.dex entry is
            // taken as the build date.
            ZipFile zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            long time = ze.getTime();
            result = new Date(time);
        }
        catch (Exception e) {
            // Any failure leaves the build date unknown (null)
        }

        return result;
    }
    private boolean isLive () {
        boolean isLive = false;
        try {
            // If this class can be found the build counts as Live; if it cannot, the build counts
            // as Pro.
            Class.forName("com.altero.pugpig.net.DocumentManager");
            isLive = true;
        } catch (ClassNotFoundException e1) {
            // ok do nothing
        }
        return isLive;
    }
    private void startupNotification () {
        // The observer is removed after the first check, so later activations do not run it again.
        checkLicence();
        NotificationCenter.removeObserver(this, Application.DidBecomeActiveNotification, null);
    }
    private boolean validateMessage(String keyString, String message, String signatureString) {
        byte[] key;
        byte[] signature;

        PublicKey publicKey;

        // Decode key

        try {
            // The key string is Base64 of an X.509-encoded public key, which X509EncodedKeySpec
            // turns back into an RSA key. Bad Base64 shows up as IllegalArgumentException.
            key = Base64.decode(keyString, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(key));
        } catch (NoSuchAlgorithmException e) {
            Helper.Log("Licence key algorithm unavailable");
            return true;
        } catch (InvalidKeySpecException e) {
            Helper.Log("Licence key invalid");
            return false;
        } catch (IllegalArgumentException e) {
            Helper.Log("Licence key malformed");
            return false;
        }

        // Check message

        try {
            // Verifies a SHA1withRSA signature over the message bytes in the platform default
            // charset. An unusable key, undecodable Base64 or a malformed signature returns false.
            Signature engine = Signature.getInstance("SHA1withRSA");
            engine.initVerify(publicKey);
            engine.update(message.getBytes());
            signature = Base64.decode(signatureString, Base64.DEFAULT);
            return engine.verify(signature);
        } catch (NoSuchAlgorithmException e) {
            Helper.Log("Licence signature algorithm unavailable");
            return true;
        } catch (InvalidKeyException e) {
            Helper.Log("Licence key invalid");
            return false;
        } catch (SignatureException e) {
            Helper.Log("Licence signature malformed");
            return false;
        } catch (IllegalArgumentException e) {
            Helper.Log("Licence signature malformed");
            return false;
        }
    }
    private static LicenceManager instance = null;
}
