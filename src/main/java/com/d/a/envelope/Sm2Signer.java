/*
 * Reads and builds PKCS#10 certification requests and signs or checks them. SM2 keys go through
 * Sm2Util, and other keys go through the JCA Signature API. parse decodes a DER request, picks SM2
 * or RSA from the subject key's algorithm and rebuilds the public key; create assembles the
 * request info and signature algorithm from a name, a digest name and a key. Both fill the shared
 * fields reqInfo, sigAlgId, publicKey, digestAlgName, digest and isSm2Key, which sign, verify and
 * the hashing methods then read. Every signature and hash covers the DER encoding of reqInfo
 * returned by getRandomBytes, so the request info must be final before sign is called.
 */
package com.d.a.envelope;

import com.sm2.crypto.key.Sm2PrivateKey;
import com.sm2.key.Sm2PublicKey;
import com.sm2.key.Sm2Signature;
import com.d.a.oid.DigestNames;
import com.d.a.oid.KeyNames;
import com.d.a.oid.SignatureNames;
import com.sm2.crypto.sm4.Sm2Engine;
import com.sm2.crypto.sm4.Sm2Util;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.RSAPublicKeyStructure;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.digests.SM3Digest;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.security.auth.x500.X500Principal;

public class Sm2Signer extends CertificationRequest {
	/**
	 * Raw signature octets, kept in step with the inherited sigBits by setSignature.
	 */
	public byte[] signature;
	public String digestAlgName;
	public PublicKey publicKey;
	/**
	 * Set by parse only for RSA keys and by create only for non-SM3 digests; otherwise it stays
	 * null.
	 */
	public MessageDigest digest;
	/**
	 * Selects the SM2 path in sign, verify, encodeDigestInfo and digest; parse sets it from the
	 * key algorithm, but create sets it only when the digest is SM3.
	 */
	public boolean isSm2Key;

	public Sm2Signer() {
	}

	public static Sm2Signer parse(byte[] encoded)
			throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
		Sm2Signer signer = new Sm2Signer();
		ASN1InputStream aIn = new ASN1InputStream(encoded);
		// The first ASN.1 object must be a SEQUENCE, or this cast throws.
		ASN1Sequence seq = (ASN1Sequence) (aIn.readObject());
		CertificationRequest t = new CertificationRequest(seq);
		signer.reqInfo = t.getCertificationRequestInfo();
		signer.sigAlgId = t.getSignatureAlgorithm();
		signer.sigBits = t.getSignature();
		signer.signature = t.getSignature().getBytes();
		ASN1ObjectIdentifier sigAlg = signer.sigAlgId.getAlgorithm();
		String algName = SignatureNames.toName(sigAlg);
		// The signature OID's name is cut down to its digest part, which later names the JCA
		// digest and the WITH algorithm.
		signer.digestAlgName = SignatureNames.extractDigestName(algName);
		// The raw contents of the subjectPublicKey BIT STRING: parsed as a DER RSAPublicKey for
		// RSA, handed unchanged to Sm2PublicKey.parseEncode for SM2.
		byte[] keyinfo = t.getCertificationRequestInfo().getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
		ASN1ObjectIdentifier skAlg = t.getCertificationRequestInfo().getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm();
		
		// For EC keys the algorithm OID is generic, so the curve OID in the parameters decides the
		// name.
		if (skAlg.equals(X9ObjectIdentifiers.id_ecPublicKey)) {
			algName = KeyNames.toName((ASN1ObjectIdentifier) t.getCertificationRequestInfo().getSubjectPublicKeyInfo().getAlgorithm().getParameters().toASN1Primitive());
		} else {
			algName = KeyNames.toName(skAlg);
		}
		
		// KeyNames names every SM2 key algorithm "SM2"
		if (algName.equals("SM2")) {
			signer.isSm2Key = true;
		} else {
			signer.isSm2Key = false;
		}
		
		if (signer.isSm2Key) {
			signer.publicKey = Sm2PublicKey.parseEncode(keyinfo);
		} else if (algName.equals("RSA")) {
			ASN1InputStream aIn2 = new ASN1InputStream(keyinfo);
			RSAPublicKeyStructure rsa = new RSAPublicKeyStructure((ASN1Sequence) aIn2.readObject());
			KeyFactory factory = KeyFactory.getInstance("RSA");
			KeySpec kspec = new RSAPublicKeySpec(rsa.getModulus(), rsa.getPublicExponent());
			signer.publicKey = factory.generatePublic(kspec);
			// Only this branch sets digest; SM2 hashing in digest() uses SM3 directly.
			signer.digest = MessageDigest.getInstance(DigestNames.normalizeDigestName(signer.digestAlgName));
		} else {
			// Keys other than SM2 and RSA are rejected with an unchecked exception.
			throw new InvalidParameterException("Unsupport Algorithm ObjectIdentifiers:" + algName);
		}

		return signer;
	}
	
	/**
	 * The convenience overloads turn a string DN into an X500Principal, then into a Bouncy Castle
	 * name through its DER encoding. They end in the four-argument form with an empty attribute
	 * set.
	 */
	public static Sm2Signer create(String dn, String digestAlgName, PublicKey publicKey)
			throws IOException {
		return create(new X500Principal(dn), digestAlgName, publicKey);
	}

	public static Sm2Signer create(X500Principal dn, String digestAlgName, PublicKey publicKey)
			throws IOException {
		return create(new org.bouncycastle.jce.X509Principal(dn.getEncoded()), digestAlgName, publicKey);
	}
	
	public static Sm2Signer create(X509Name name, String digestAlgName, PublicKey publicKey)
			throws IOException {
		return create(name, digestAlgName, publicKey, new DERSet());
	}

	/**
	 * expdate becomes the attributes field of the request info.
	 */
	public static Sm2Signer create(X509Name name, String digestAlgName, PublicKey publicKey, ASN1Set expdate)
			throws IOException {
		Sm2Signer signer = new Sm2Signer();
		signer.digestAlgName = DigestNames.normalizeDigestName(digestAlgName);
		signer.publicKey = publicKey;
		// The signature OID is looked up from the pair of digest OID and key OID, with NULL
		// parameters.
		signer.sigAlgId = new AlgorithmIdentifier(
				SignatureNames.toSignatureOid(DigestNames.toOid(signer.digestAlgName),
						KeyNames.toOid(publicKey.getAlgorithm())),DERNull.INSTANCE);
		// The key's getEncoded output must parse as a DER SubjectPublicKeyInfo sequence.
		ASN1Sequence asnky = (ASN1Sequence) ASN1Primitive.fromByteArray(publicKey.getEncoded());
		signer.reqInfo = new CertificationRequestInfo(name, new SubjectPublicKeyInfo(asnky), expdate);
		// Non-SM3 digests get a JCA MessageDigest, and an unknown name becomes an IOException;
		// with SM3, isSm2Key is set from the key algorithm instead and digest stays null.
		if (!DigestNames.toName(DigestNames.toOid(signer.digestAlgName)).equals("SM3")) {
			try {
				signer.digest = MessageDigest.getInstance(signer.digestAlgName);
			} catch (NoSuchAlgorithmException e) {
				throw new IOException("digestAlgName Illegal Argument:" + signer.digestAlgName);
			}
		} else {
			String algName = KeyNames.toName(KeyNames.toOid(publicKey.getAlgorithm()));
			if (algName.equals("SM2")) {
				signer.isSm2Key = true;
			} else {
				signer.isSm2Key = false;
			}
		}

		return signer;
	}

	/**
	 * Signs caller-supplied bytes with SM2 whatever isSm2Key says. The key must be an
	 * Sm2PrivateKey, whose scalar d is passed as big-endian bytes. Sm2Util returns the raw
	 * signature, which is stored DER-encoded.
	 */
	public void sign(byte[] randomBytes, PrivateKey privateKey)
			throws IOException {
		byte[]  d = ((Sm2PrivateKey)privateKey).getD().toByteArray();
		setSignature(Sm2Signature.fromRaw(Sm2Util.sign(d, randomBytes)).getEncoded());
	}
	
	/**
	 * SM2 signs the DER request info directly. Other keys use a JCA algorithm named digest +
	 * "WITH" + key algorithm; for example, a digest named SHA256 with an RSA key gives
	 * SHA256WITHRSA. Any failure is rethrown as an IOException.
	 */
	public void sign(PrivateKey privateKey) throws IOException {
		if (isSm2Key) {
			byte d[] = ((Sm2PrivateKey)privateKey).getD().toByteArray();		
			setSignature(Sm2Signature.fromRaw(Sm2Util.sign(d, getRandomBytes())).getEncoded());
		} else {
			try {
				Signature sigAlg = Signature.getInstance(
						DigestNames.toName(DigestNames.toOid(digestAlgName)) + "WITH" + publicKey.getAlgorithm());
				sigAlg.initSign(privateKey);
				sigAlg.update(getRandomBytes());
				setSignature(sigAlg.sign());
			} catch (Exception e) {
				throw new IOException(
						e.getMessage() + " " + "digestAlgName Illegal Argument:"
								+ digestAlgName);
			}
		}
	}

	/**
	 * Checks the stored signature against the DER request info. For SM2 the DER signature is
	 * converted to raw form for Sm2Util, RSA goes through JCA, and any other key algorithm raises
	 * an IOException.
	 */
	public boolean verify() throws IOException {
		if (isSm2Key) {
			Sm2PublicKey key = (Sm2PublicKey) publicKey;
			Sm2Signature sig = Sm2Signature.parseDer(signature);
			return Sm2Util.verify(key.getPublicKeyData(), getRandomBytes(), sig.toRaw());
		} else {
			if (publicKey.getAlgorithm().equals("RSA")) {
				try {
					Signature sigAlg = Signature.getInstance(
							DigestNames.toName(DigestNames.toOid(digestAlgName)) + "WITH" + publicKey.getAlgorithm());
					sigAlg.initVerify(publicKey);
					sigAlg.update(getRandomBytes());
					return sigAlg.verify(signature);
				} catch (Exception e) {
					throw new IOException(
							e.getMessage() + " " + "digestAlgName Illegal Argument:"
									+ digestAlgName);
				}
			} else {
				throw new IOException("sigAlgName Illegal Argument:" + publicKey.getAlgorithm());
			}
		}
	}

	/**
	 * Non-SM2 requests yield a DER DigestInfo holding the digest OID with NULL parameters and the
	 * hash of the request info; SM2 requests yield the 32-byte SM3 value unwrapped.
	 */
	public byte[] encodeDigestInfo() throws IOException {
		if (!isSm2Key) {
			AlgorithmIdentifier ai = new AlgorithmIdentifier(DigestNames.toOid(digestAlgName), DERNull.INSTANCE);
			byte[] digest =  this.getZ();
			DigestInfo digestInfo = new DigestInfo(ai,digest);
			   return digestInfo.getEncoded();
		} else {
			return this.getZ();
		}
	}
	
	public byte[] getZ() {
		// A fixed 16-byte user id goes into Z; signer and verifier must use the same value for SM2
		// hashes to match.
		byte[] userId = "1234567812345678".getBytes();
		return hashWithZ(userId);
	}
	
	public byte[] hashWithZ(byte[] userId) {
	   return digest(userId,getRandomBytes());
	}
	/**
	 * The SM2 path returns SM3(Z || enc), where Z comes from engine.userZ over the user id and the
	 * decoded public point; the other path hashes enc alone with the shared digest and ignores
	 * userId.
	 */
	public byte[] digest( byte[] userId, byte[] enc) {
		if (isSm2Key) {
			Sm2PublicKey key = (Sm2PublicKey) publicKey;
			Sm2Engine engine = Sm2Engine.instance();
			org.bouncycastle.math.ec.ECPoint pk =  engine.curve.decodePoint(key.getPublicKeyData());
			SM3Digest kdfDigest = new SM3Digest();

			byte[] z = engine.userZ(userId, pk);
			kdfDigest.update(z, 0, z.length);

			byte[] enches = enc;
			kdfDigest.update(enches, 0, enches.length);
			byte[] out = new byte[32];
			kdfDigest.doFinal(out, 0);		
			return out;	
		} else {
			// reset clears any partial state left in the shared MessageDigest by an earlier call.
			digest.reset();
			digest.update(enc);
			return digest.digest();
		}
	}
	
	/**
	 * Returns the DER encoding of reqInfo, the exact bytes every signature and hash covers. The
	 * checked IOException becomes an unchecked one, so the hashing methods need not declare it.
	 */
	public byte[] getRandomBytes() {
		try {
			return reqInfo.getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public CertificationRequestInfo getCertificate() {
		return reqInfo;
	}

	public void setCertificate(CertificationRequestInfo c) {
		this.reqInfo = c;
	}

	/**
	 * Falls back to the inherited bit string when signature was never set.
	 */
	public byte[] getSignatureBytes() {
		if (signature != null)
			return signature;
		else
			return sigBits.getBytes();
	}

	/**
	 * Both copies are updated together, so the inherited encoding carries the same signature as
	 * the field.
	 */
	public void setSignature(byte[] signature) {
		this.signature = signature;
		this.sigBits = new DERBitString(signature);
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}
	
	public AlgorithmIdentifier getAlgorithmIdentifier()
	{
		return sigAlgId;
	}

}
