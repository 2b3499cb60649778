/*
 * Creates SSH MAC implementations by name and checks a server's host key signature with the Java
 * security API. A static, insertion-ordered table maps each MAC name to a class, which
 * getSupportedMacs lists and newInstance instantiates. verifyHostKey unpacks the signature and key
 * blobs, rebuilds a public key, converts a DSS signature into DER, then verifies the signed bytes.
 */
package oracle.xdo.delivery.ssh2.hmac.jce;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.ssh2.SimpleASNWriter;
import oracle.xdo.delivery.ssh2.hmac.HMACFactory;
import oracle.xdo.delivery.ssh2.hmac.SshHmac;
import oracle.xdo.delivery.ssh2.transport.publickey.rsa.SshRsaPrivateKey;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;

public
    class JceHMACFactory implements HMACFactory {
    /**
     * Insertion order fixes the list order: hmac-sha1, hmac-sha2-256, hmac-sha2-512.
     */
    private static Map mMacs = new LinkedHashMap();
    private static final String mFactoryName = "SSH JCE HMAC Factory";
    static {
        mMacs.put("hmac-sha1", HmacSha1.class);
        mMacs.put("hmac-sha2-256", HmacSha256.class);
        mMacs.put("hmac-sha2-512", HmacSha512.class);
    }

    @Override
    public String getFactoryName() {
        return mFactoryName;
    }

    @Override
    public void initialize() {
    }

    @Override
    public List getSupportedMacs() {
        return new ArrayList(mMacs.keySet());
    }

    @Override
    public SshHmac newInstance(String pMethodName) throws Exception {
        Class pAlgorithmClass = null;
        try {
            // An unknown name yields null and the next line then throws. That and any reflection
            // failure become the same unsupported exception, and the cause is dropped. Each
            // success is a new instance.
            pAlgorithmClass = (Class)mMacs.get(pMethodName);
            return (SshHmac)pAlgorithmClass.newInstance();
        } catch (Exception e) {
            throw new Exception(pMethodName + " is not supported!");
        }
    }

    /**
     * pKey is the host key blob, pSig the signature blob and pSigdata the signed bytes. An unknown
     * key type or a key that cannot be built throws.
     */
    @Override
    public boolean verifyHostKey(byte[] pKey, byte[] pSig, byte[] pSigdata,
                                 String pkAlgo) throws Exception {
        //Decoded signature from pSig
        byte[] signature2 = null;
        ByteArrayReader bar = new ByteArrayReader(pSig);
        try {
            // The blob's first string, the algorithm name, is skipped; the second is the raw
            // signature.
            bar.readBinaryString();
            signature2 = bar.readBinaryString();
        } catch (IOException e) {
            throw e;
        }

        DeliveryUtil.log(this,
                         "Verifying host key signature", 1, null);
        DeliveryUtil.log(this,
                         "Signature length is " + signature2.length,
                         1, null);
        String hex = "";
        // Hex dump for the log only.
        for (int i = 0; i < signature2.length; i++) {
            hex = hex + Integer.toHexString(signature2[i] & 0xff) + " ";
        }
        DeliveryUtil.log(this,
                         "JCE SSH: " + hex, 1, null);
        bar = new ByteArrayReader(pKey);

        // The key type name selects the branch below, and the reader stays positioned after it for
        // the key numbers.
        String pHeader = bar.readString();
        Signature sig = null;
        PublicKey eKey = null;

        //Decoded signature2 ASN 1 encoded
        byte[] encoded = null;
        DeliveryUtil.log(this, "Header is " + pHeader, 1, null);
        // The code takes the DSS signature as r and s, 20 unsigned bytes each, while SHA1withDSA
        // expects a DER SEQUENCE of two INTEGERs, so both halves are re-encoded.
        if (pHeader.equals("ssh-dss")) {
            //Convert signature2 into ASN encoding (JCE needs this)
            ByteArrayOutputStream r = new ByteArrayOutputStream();
            ByteArrayOutputStream s = new ByteArrayOutputStream();

            {
                SimpleASNWriter asn = new SimpleASNWriter();
                // 0x02 is the DER INTEGER tag. DER integers are signed, so r starting 0x85 gets a
                // zero byte in front and becomes 21 bytes.
                asn.writeByte(0x02);
                if ((signature2[0] & 0x80) == 0x80 && signature2[0] != 0) {
                    DeliveryUtil.log(this, "signature2[0]==0x80", 1, null);
                    r.write(0);
                    r.write(signature2, 0, 20);
                } else {
                    // Leading zeros are dropped while the next byte's top bit is clear. For
                    // example, r starting 00 00 7F gives idx 2 and 18 bytes written, but r
                    // starting 00 85 keeps idx 0, so the zero still marks the value as positive.
                    int idx = 0;
                    for (idx = 0;
                         idx + 1 < signature2.length && signature2[idx] == 0 &&
                         (signature2[idx + 1] & 0x80) != 0x80; idx++) {
                    }
                    DeliveryUtil.log(this, "r idx=" + idx, 1, null);
                    r.write(signature2, idx, 20 - idx);
                }
                asn.writeData(r.toByteArray());
                asn.writeByte(0x02);
                // Same rules for s, held in bytes 20 to 39.
                if ((signature2[20] & 0x80) == 0x80 && signature2[20] != 0) {
                    DeliveryUtil.log(this, "signature2[20]==0x80", 1, null);
                    s.write(0);
                    s.write(signature2, 20, 20);
                } else {
                    int idx = 0;
                    for (idx = 0;
                         idx + 20 + 1 < signature2.length &&
                         signature2[idx + 20] == 0 &&
                         (signature2[idx + 20 + 1] & 0x80) != 0x80; idx++) {
                    }
                    DeliveryUtil.log(this, "s idx=" + idx, 1, null);
                    s.write(signature2, 20 + idx, 20 - idx);
                }
                asn.writeData(s.toByteArray());

                SimpleASNWriter asnEncoded = new SimpleASNWriter();
                // 0x30 is the DER SEQUENCE tag wrapping both INTEGERs.
                asnEncoded.writeByte(0x30);
                asnEncoded.writeData(asn.toByteArray());
                encoded = asnEncoded.toByteArray();
            }

            hex = "";
            for (int i = 0; i < encoded.length; i++) {
                hex = hex + Integer.toHexString(encoded[i] & 0xff) + " ";
            }
            DeliveryUtil.log(this,
                             "JCE Encoded: " + hex, 1, null);

            sig = Signature.getInstance("SHA1withDSA");
            try {
                // The blob holds p, q, g, y in that order; the spec takes y first.
                BigInteger preadi = bar.readBigInteger(); //p
                BigInteger qreadi = bar.readBigInteger(); //q
                BigInteger greadi = bar.readBigInteger(); //g
                BigInteger yreadi = bar.readBigInteger();
                DSAPublicKeySpec DSAkeySpec =
                    new DSAPublicKeySpec(yreadi, preadi, qreadi, greadi);

                KeyFactory keyFactory = KeyFactory.getInstance("DSA");
                eKey = (DSAPublicKey) keyFactory.generatePublic(DSAkeySpec);
                DeliveryUtil.log(this,
                                 "ssh-dss dsa publickey generation finished !",
                                 1, null);
            } catch (Exception ke) {
                throw new Exception(ke.getMessage());
            }
        }
        else if (pHeader.equals("ssh-rsa")) {
            //signature2 itself ASN.1 encoded binary data
            encoded = signature2;

            sig =
Signature.getInstance(SshRsaPrivateKey.getSignatureAlgorithm(pkAlgo));
            try {
                // The blob stores the exponent before the modulus; RSAPublicKeySpec takes the
                // modulus first.
                BigInteger e = bar.readBigInteger();
                BigInteger n = bar.readBigInteger();
                // Create public key
                RSAPublicKeySpec rsaspec = new RSAPublicKeySpec(n, e);
                KeyFactory kf = KeyFactory.getInstance("RSA");
                eKey = (RSAPublicKey) kf.generatePublic(rsaspec);
                DeliveryUtil.log(this,
			"ssh-rsa rsa publickey generation finished !",
			1, null);

            } catch (Exception ke) {
                throw new Exception(ke.getMessage());
            }

        } else {
            throw new Exception("Unsupported signature format: " + pHeader);
        }

        DeliveryUtil.log(this,
                         "Verifying......... via SSH JCE HMAC Factory",
                         1, null);
        // Verification needs initVerify before update and verify. The result compares the signed
        // bytes with the DER-encoded DSS signature or the unchanged RSA one.
        sig.initVerify(eKey);
        DeliveryUtil.log(this, "After initVerify", 1, null);
        sig.update(pSigdata);
        DeliveryUtil.log(this, "After sig2.update", 1, null);
        return sig.verify(encoded);
    }
}
