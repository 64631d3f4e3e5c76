package com.d.a.envelope;

import com.c.a.ab.ao;
import com.c.a.ab.at;
import com.c.a.ab.b_2;
import com.c.a.ab.bm;
import com.c.a.ab.s;
import com.c.a.ac.l;
import com.c.a.ap;
import com.c.a.bf;
import com.c.a.bi;
import com.c.a.bq;
import com.c.a.f_2;
import com.c.a.h_2;
import com.c.a.n_2;
import com.c.a.p_2;
import com.c.a.u.d;
import com.c.a.u.e;
import com.sm2.crypto.key.Sm2PrivateKey;
import com.sm2.key.Sm2PublicKey;
import com.sm2.key.Sm2Signature;
import com.d.a.oid.DigestNames;
import com.d.a.oid.KeyNames;
import com.d.a.oid.SignatureNames;
import com.sm2.crypto.sm4.Sm2Engine;
import com.sm2.crypto.sm4.Sm2Util;
import com.sm2.crypto.sm4.Sm3Digest;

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

public class Sm2Signer extends d {
	public byte[] signature;
	public String digestAlgName;
	public PublicKey publicKey;
	public MessageDigest digest;
	public boolean isSm2Key;

	public Sm2Signer() {
	}

	public static Sm2Signer parse(byte[] encoded)
			throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
		Sm2Signer signer = new Sm2Signer();
		f_2 aIn = new f_2(encoded);
		n_2 seq = (n_2) (aIn.c());
		d t = new d(seq);
		signer.c = t.e();
		signer.d_3 = t.f();
		signer.e_3 = t.g();
		signer.signature = t.g().f();
		bi sigAlg = signer.d_3.b_();
		String algName = SignatureNames.toName(sigAlg);
		signer.digestAlgName = SignatureNames.extractDigestName(algName);
		byte[] keyinfo = t.e().g().g().f();
		bi skAlg = t.e().g().e().b_();
		
		if (skAlg.equals(l.k)) {
			algName = KeyNames.toName((bi) t.e().g().e().h().c());
		} else {
			algName = KeyNames.toName(skAlg);
		}
		
		// a key algorithm without a known name is treated as an SM2 key
		if (algName.equals("")) {
			signer.isSm2Key = true;
		} else {
			signer.isSm2Key = false;
		}
		
		if (signer.isSm2Key) {
			signer.publicKey = Sm2PublicKey.parseEncode(keyinfo);
		} else if (algName.equals("RSA")) {
			f_2 aIn2 = new f_2(keyinfo);
			ao rsa = new ao((n_2) aIn2.c());
			KeyFactory factory = KeyFactory.getInstance("RSA");
			KeySpec kspec = new RSAPublicKeySpec(rsa.e(), rsa.f());
			signer.publicKey = factory.generatePublic(kspec);
		} else {
			throw new InvalidParameterException("Unsupport Algorithm ObjectIdentifiers:" + algName);
		}

		return signer;
	}
	
	public static Sm2Signer create(String dn, String digestAlgName, PublicKey publicKey)
			throws IOException {
		return create(new X500Principal(dn), digestAlgName, publicKey);
	}

	public static Sm2Signer create(X500Principal dn, String digestAlgName, PublicKey publicKey)
			throws IOException {
		return create(new com.c.d.l(dn.getEncoded()), digestAlgName, publicKey);
	}
	
	public static Sm2Signer create(bm name, String digestAlgName, PublicKey publicKey)
			throws IOException {
		return create(name, digestAlgName, publicKey, new bq());
	}

	public static Sm2Signer create(bm name, String digestAlgName, PublicKey publicKey, p_2 expdate)
			throws IOException {
		Sm2Signer signer = new Sm2Signer();
		signer.digestAlgName = DigestNames.normalizeDigestName(digestAlgName);
		signer.publicKey = publicKey;
		signer.d_3 = new b_2(
				SignatureNames.toSignatureOid(DigestNames.toOid(signer.digestAlgName),
						KeyNames.toOid(publicKey.getAlgorithm())),bf.d);
		n_2 asnky = (n_2) h_2.a(publicKey.getEncoded());
		signer.c = new e(name, new at(asnky), expdate);
		if (!DigestNames.toName(DigestNames.toOid(signer.digestAlgName)).equals("")) {
			try {
				signer.digest = MessageDigest.getInstance(signer.digestAlgName);
			} catch (NoSuchAlgorithmException e) {
				throw new IOException("digestAlgName Illegal Argument:" + signer.digestAlgName);
			}
		} else {
			String algName = KeyNames.toName(KeyNames.toOid(publicKey.getAlgorithm()));
			if (algName.equals("")) {
				signer.isSm2Key = true;
			} else {
				signer.isSm2Key = false;
			}
		}

		return signer;
	}

	public void sign(byte[] randomBytes, PrivateKey privateKey)
			throws IOException {
		byte[]  d = ((Sm2PrivateKey)privateKey).getD().toByteArray();
		setSignature(Sm2Signature.fromRaw(Sm2Util.sign(d, randomBytes)).toDer());
	}
	
	public void sign(PrivateKey privateKey) throws IOException {
		if (isSm2Key) {
			byte d[] = ((Sm2PrivateKey)privateKey).getD().toByteArray();		
			setSignature(Sm2Signature.fromRaw(Sm2Util.sign(d, getRandomBytes())).toDer());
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

	public byte[] encodeDigestInfo() throws IOException {
		if (!isSm2Key) {
			b_2 ai = new b_2(DigestNames.toOid(digestAlgName), bf.d);
			byte[] digest =  this.getZ();
			s digestInfo = new s(ai,digest);
			   return digestInfo.a();
		} else {
			return this.getZ();
		}
	}
	
	public byte[] getZ() {
		byte[] userId = "1234567812345678".getBytes();
		return hashWithZ(userId);
	}
	
	public byte[] hashWithZ(byte[] userId) {
	   return digest(userId,getRandomBytes());
	}
	public byte[] digest( byte[] userId, byte[] enc) {
		if (isSm2Key) {
			Sm2PublicKey key = (Sm2PublicKey) publicKey;
			Sm2Engine engine = Sm2Engine.instance();
			com.c.e.a.f pk =  engine.curve.a(key.getPublicKeyData());
			Sm3Digest kdfDigest = new Sm3Digest();

			byte[] z = engine.userZ(userId, pk);
			kdfDigest.update(z, 0, z.length);

			byte[] enches = enc;
			kdfDigest.update(enches, 0, enches.length);
			byte[] out = new byte[32];
			kdfDigest.doFinal(out, 0);		
			return out;	
		} else {
			digest.reset();
			digest.update(enc);
			return digest.digest();
		}
	}
	
	public byte[] getRandomBytes() {
	   return c.d().b();	
	}

	public e getCertificate() {
		return c;
	}

	public void setCertificate(e c) {
		this.c = c;
	}

	public byte[] getSignature() {
		if (signature != null)
			return signature;
		else
			return e_3.f();
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
		this.e_3 = new ap(signature);
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}
	
	public b_2 getAlgorithmIdentifier()
	{
		return d_3;
	}

}
