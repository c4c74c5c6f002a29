/*
 * Parses a server description: a block of pipe-separated fields, optionally followed by a colon
 * and extra text. The first six fields are read in order as major, minor, host, port, path and
 * timestamp. For example "1|2|h|80|/p|100:x" gives major 1, port "80", timestamp 100 and extra
 * "x". A non-numeric version or timestamp throws NumberFormatException. toString rebuilds the pipe
 * form without extra.
 */
package com.cyveria.game;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.regex.Pattern;

class ServerInfo {

	public static ServerInfo parse(String rawInfo) {
		TextUtils.SimpleStringSplitter sss = new TextUtils.SimpleStringSplitter(':');
		sss.setString(rawInfo);
		Iterator<String> fieldsAndExtra = sss.iterator();
		if (!fieldsAndExtra.hasNext())
			throw new IllegalArgumentException("Blank response.");
		String rawFields = fieldsAndExtra.next();
		String extra = "";
		// Only the piece after the first colon is kept; text after any further colon is dropped.
		if (fieldsAndExtra.hasNext())
			extra = fieldsAndExtra.next();

		// TextUtils.split takes a regular expression, so the pipe is quoted to stop it acting as
		// alternation.
		String[] fields = TextUtils.split(rawFields, Pattern.quote("|"));
		if (fields.length < 6)
			throw new IllegalArgumentException("Wrong number of fields.");

		ServerInfo serverInfo = new ServerInfo();
		serverInfo.extra = extra;
		serverInfo.major = Integer.parseInt(fields[0]);
		serverInfo.minor = Integer.parseInt(fields[1]);
		serverInfo.host = fields[2];
		serverInfo.port = fields[3];
		serverInfo.path = fields[4];
		serverInfo.timestamp = Long.parseLong(fields[5]);

		return serverInfo;
	}

	@Override
	public String toString() {
		return TextUtils.join("|", new Object[] { major, minor, host, port, path, timestamp });
	}

	public String extra;
	public int major;
	public int minor;
	public String host;
	public String port;
	public String path;
	public long timestamp;
}
