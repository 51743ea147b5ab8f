package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the web translation service that GoogleNetTranslator calls, which cannot be had
 * here. The client reaches it through its proxy setting: it reads q and langpair ("en|fr") from the
 * request and translates word by word from the word list stubs/words.txt (tab-separated, one column
 * per language id, the first line naming them). Chinese and Japanese text is split by longest match
 * against the list; a word it does not know is left as it is. It answers in the service's form:
 * {"responseData": {"translatedText":"TEXT"}, "responseDetails": null, "responseStatus": 200}.
 * Run on its own: java stubs.TranslatorStub PORT [WORDS]
 */
public final class TranslatorStub
{
	public static final Path WORDS = Paths.get("stubs", "words.txt");

	private final HttpServer mServer;
	private final List<String> mLanguages;
	private final List<String[]> mRows = new ArrayList<String[]>();

	private TranslatorStub(int port, Path words) throws IOException
	{
		List<String> lines = Files.readAllLines(words, StandardCharsets.UTF_8);
		mLanguages = Arrays.asList(lines.get(0).split("\t"));
		for (String line : lines.subList(1, lines.size()))
			mRows.add(line.split("\t"));

		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::answer);
		mServer.start();
	}

	/** Starts the stand-in on port (0 for any free one) of this machine. */
	public static TranslatorStub start(int port) throws IOException
	{
		return new TranslatorStub(port, WORDS);
	}

	public int port()
	{
		return mServer.getAddress().getPort();
	}

	public void stop()
	{
		mServer.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException
	{
		String text = "", pair = "";
		String query = exchange.getRequestURI().getRawQuery();
		for (String parameter : query == null ? new String[0] : query.split("&"))
		{
			int equals = parameter.indexOf('=');
			String name = equals < 0 ? parameter : parameter.substring(0, equals);
			String value = equals < 0 ? "" : URLDecoder.decode(parameter.substring(equals + 1), "UTF-8");
			if (name.equals("q"))
				text = value;
			else if (name.equals("langpair"))
				pair = value;
		}
		String[] languages = pair.split("\\|");
		String translated = languages.length == 2 ? translate(text, languages[0], languages[1]) : text;

		byte[] body = ("{\"responseData\": {\"translatedText\":\"" + translated
				+ "\"}, \"responseDetails\": null, \"responseStatus\": 200}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/javascript; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	String translate(String text, String from, String to)
	{
		int source = mLanguages.indexOf(from), target = mLanguages.indexOf(to);
		if (source < 0 || target < 0)
			return text;

		StringBuilder result = new StringBuilder();
		for (String word : split(text, source))
		{
			String translation = word;
			for (String[] row : mRows)
			{
				if (row[source].equalsIgnoreCase(word))
					translation = row[target];
			}
			if (result.length() > 0 && !unspaced(to))
				result.append(' ');
			result.append(translation);
		}
		return result.toString();
	}

	private static boolean unspaced(String language)
	{
		return language.startsWith("zh") || language.equals("ja");
	}

	private List<String> split(String text, int source)
	{
		List<String> words = new ArrayList<String>();
		for (String part : text.trim().split("\\s+"))
		{
			if (!unspaced(mLanguages.get(source)))
			{
				if (part.length() > 0)
					words.add(part);
				continue;
			}
			for (int at = 0; at < part.length();)
			{
				int longest = 1;
				for (String[] row : mRows)
				{
					if (row[source].length() > longest && part.startsWith(row[source], at))
						longest = row[source].length();
				}
				words.add(part.substring(at, at + longest));
				at += longest;
			}
		}
		return words;
	}

	public static void main(String[] args) throws IOException
	{
		TranslatorStub stub = new TranslatorStub(Integer.parseInt(args[0]), args.length > 1 ? Paths.get(args[1]) : WORDS);
		System.out.println("translator stand-in on 127.0.0.1:" + stub.port());
	}
}
