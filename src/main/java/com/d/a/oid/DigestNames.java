package com.d.a.oid;

import com.c.a.bi;
import com.c.a.u.r;
import com.c.i.j;

import java.util.HashMap;
import java.util.Map;

public class DigestNames {

	public static Map digestNameToOid = new HashMap();
	public static Map digestOidToName = new HashMap();
	static {

		digestNameToOid.put("MD5", r.G);
		digestNameToOid.put("SHA", com.c.a.t.b_2.i);
		digestNameToOid.put("SHA1", com.c.a.t.b_2.i);
		digestNameToOid.put("SHA-1", com.c.a.t.b_2.i);
		digestNameToOid.put("SHA224", com.c.a.q.b_2.e);
		digestNameToOid.put("SHA-224", com.c.a.q.b_2.e);
		digestNameToOid.put("SHA256", com.c.a.q.b_2.b);
		digestNameToOid.put("SHA-256", com.c.a.q.b_2.b);
		digestNameToOid.put("SHA384", com.c.a.q.b_2.c);
		digestNameToOid.put("SHA-384", com.c.a.q.b_2.c);
		digestNameToOid.put("SHA512", com.c.a.q.b_2.d);
		digestNameToOid.put("SHA-512", com.c.a.q.b_2.d);

		digestNameToOid.put("SM3", SmOids.sm3Digest);
		digestNameToOid.put("SM3_1", SmOids.sm3Digest1);
		digestNameToOid.put("SM3_2", SmOids.sm3Digest2);

		digestOidToName.put(r.G, "MD5");
		digestOidToName.put(com.c.a.t.b_2.i, "SHA1");
		digestOidToName.put(com.c.a.q.b_2.e, "SHA224");
		digestOidToName.put(com.c.a.q.b_2.b, "SHA256");
		digestOidToName.put(com.c.a.q.b_2.c, "SHA384");
		digestOidToName.put(com.c.a.q.b_2.d, "SHA512");

		digestOidToName.put(SmOids.sm3Digest, "SM3");
		digestOidToName.put(SmOids.sm3Digest1, "SM3");
		digestOidToName.put(SmOids.sm3Digest2, "SM3");
	}

	public static bi toOid(String digestName) {
		digestName = j.b(digestName);
		if (digestNameToOid.containsKey(digestName)) {
			return (bi) digestNameToOid.get(digestName);
		} else {
			return new bi(digestName);
		}
	}

	public static String toName(bi digestOid) {
		if (digestOidToName.containsKey(digestOid)) {
			return (String) digestOidToName.get(digestOid);
		} else {
			return digestOid.e();
		}
	}

	public static String normalizeDigestName(String digestName) {
		if (digestName.equals("SHA")) {
			digestName = "SHA-1";
		} else if (digestName.equals("SHA224")) {
			digestName = "SHA-224";
		} else if (digestName.equals("SHA256")) {
			digestName = "SHA-256";
		} else if (digestName.equals("SHA384")) {
			digestName = "SHA-384";
		} else if (digestName.equals("SHA512")) {
			digestName = "SHA-512";
		}

		return digestName;
	}
}
