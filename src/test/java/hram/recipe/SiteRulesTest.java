/*
 * Tests the pieces the site jobs rely on. Auth.Get must handle the session cookie and status
 * codes, and Auth.LogIn must fail when the front page fails. FavoriteRecipes must count and parse
 * a favourites page, PersistentCookieStore must keep cookies across instances, and Utils.ReadData
 * must report its errors. One SiteServer on port 80 is shared by the class through SiteTest.start.
 * Small JDK HttpServers on free ports cover the edge cases. authAnswers stops the shared server
 * and starts it again, so the static field is reassigned.
 */
package hram.recipe;

import static org.junit.Assert.*;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import hram.recipe.api.Auth;
import hram.recipe.api.AuthException;
import hram.recipe.api.FavoriteRecipes;
import hram.recipe.api.Recipe;
import hram.recipe.util.PersistentCookieStore;
import hram.recipe.util.Utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.cookie.ClientCookie;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import site.SiteServer;

/** The rules the site jobs rest on: Auth's answers, the favourites page, the cookie store, page reads. */
@RunWith(RobolectricTestRunner.class)
public class SiteRulesTest {
	/**
	 * Shared site server; it is replaced whenever a test restarts it, and it stays null if the
	 * start threw.
	 */
	static SiteServer site;

	@BeforeClass
	public static void startSite() throws Exception {
		site = SiteTest.start();
	}

	@AfterClass
	public static void stopSite() {
		if (site != null)
			site.stop();
	}

	/**
	 * A bare server: /plain answers 200 without cookies, /echo sets PHPSESSID and answers with the
	 * Cookie header it got, /gone answers 404 with a session cookie, anything else 500.
	 */
	static HttpServer bare(int port) throws IOException {
		// Port 0 lets the system choose a free port; the server listens on loopback only, and a
		// backlog of 0 means the system default.
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		s.createContext("/", (HttpExchange ex) -> {
			String path = ex.getRequestURI().getPath();
			// Status choice: /plain and /echo give 200, /gone gives 404, and any other path, such
			// as a front page, gives 500.
			int code = path.equals("/plain") || path.equals("/echo") ? 200 : path.equals("/gone") ? 404 : 500;
			if (!path.equals("/plain"))
				ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=abc; path=/");
			// String.valueOf turns an absent Cookie header into the text "null", which is what
			// /echo returns for an empty store.
			byte[] b = String.valueOf(ex.getRequestHeaders().getFirst("Cookie")).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(code, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.start();
		return s;
	}

	/**
	 * The port is read back from the server, because port 0 was chosen at bind time.
	 */
	static String url(HttpServer s, String path) {
		return "http://localhost:" + s.getAddress().getPort() + path;
	}

	@Test
	public void authAnswers() throws Exception {
		HttpServer s = bare(0);
		try {
			try {
				// A 200 answer without PHPSESSID must raise AuthException.
				Auth.Get(url(s, "/plain"), new BasicCookieStore());
				fail("a page without PHPSESSID is an auth error");
			} catch (AuthException expected) {
			}
			// A 404 gives null even though a session cookie came with it.
			assertNull(Auth.Get(url(s, "/gone"), new BasicCookieStore()));
			// A 200 with a session cookie returns the body; a fresh store sends no Cookie header,
			// so the body is "null".
			assertEquals("null", Auth.Get(url(s, "/echo"), new BasicCookieStore()));
		} finally {
			s.stop(0);
		}

		// the site's front page failing stops the login
		site.stop();
		// The shared site is stopped so that port 80 can be bound. The port may stay busy for a
		// while, so binding is retried every 500 ms and gives up after about 150 s.
		HttpServer down = null;
		try {
			for (int i = 0; down == null; i++) {
				try {
					down = bare(80);
				} catch (java.net.BindException e) {
					if (i > 300)
						throw e;
					Thread.sleep(500);
				}
			}
			try {
				// With port 80 now served by the bare server, whose other paths answer 500, the
				// login must fail with AuthException.
				Auth.LogIn("ivan", "secret1", new BasicCookieStore());
				fail("a failing front page is an auth error");
			} catch (AuthException expected) {
			}
		} finally {
			if (down != null)
				down.stop(0);
			// The shared site is started again in finally so that later tests find it whatever
			// happened here.
			site = SiteTest.start();
		}
	}

	@Test
	public void favouritesPageIsCountedAndParsed() throws Exception {
		// The database must be ready because parsing looks up each recipe's local row: salad._ID
		// must equal rowOf(1), and the unbundled syrniki gets -1.
		Wait.forDatabase();
		FavoriteRecipes page = new FavoriteRecipes(Auth.Get("http://ivan.povarenok.ru/book/", new BasicCookieStore()));
		// Counts come from the pager block: 20 and 10 for the two users' pages, and 0 when the pag
		// div is empty.
		assertEquals(20, page.getCount());
		assertEquals(10, new FavoriteRecipes(Auth.Get("http://olga.povarenok.ru/book/~1/", new BasicCookieStore())).getCount());
		assertEquals(0, new FavoriteRecipes("<html><body><div id=\"pag\"></div></body></html>").getCount());

		List<Recipe> list = page.GetRecipes();
		assertEquals(10, list.size());
		Recipe salad = list.get(0), borsch = list.get(2), syrniki = list.get(3), plov = list.get(4);
		assertEquals(1, salad.ID);
		assertEquals(SiteTest.rowOf(1), salad._ID);
		assertEquals(-1, syrniki._ID);
		assertEquals("Салат из свежих овощей", salad.Name);
		assertEquals("http://www.povarenok.ru/recipes/show/1/", salad.Url);
		assertEquals("http://www.povarenok.ru/images/recipes/1_s.png", salad.Icon);
		assertEquals("Легкий летний салат из помидоров, огурцов и зелени с растительным маслом.", salad.Info.trim());
		// Course is a list of ids, each followed by a comma.
		assertEquals("101,", salad.Course);
		assertEquals("301,303,", plov.Course);
		assertTrue(salad.SbS);
		assertFalse(borsch.SbS);

		// AddProperties reads the recipe page to fill Image and Ingredients; ingredients become
		// one "- " line per item, each ending in a newline.
		FavoriteRecipes.AddProperties(syrniki, Auth.Get(syrniki.Url, new BasicCookieStore()));
		assertEquals("http://www.povarenok.ru/images/recipes/9001.png", syrniki.Image);
		assertEquals("- 21: 500 г\n- 4: 2 шт\n- 5: 100 г\n- 6: 2-3 ст. л.\n", syrniki.Ingredients);
	}

	@Test
	public void cookiesOutliveTheStore() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		HttpServer s = bare(0);
		try {
			// The first request sends no cookie and gets "null", but the store keeps the PHPSESSID
			// that the server set.
			PersistentCookieStore first = new PersistentCookieStore(app);
			assertEquals("null", Auth.Get(url(s, "/echo"), first));
			// The same cookie object is added again after its expiry has moved one second into the
			// past; the count of 1 below shows the expired add removed it.
			BasicClientCookie old = new BasicClientCookie("old", "1");
			old.setExpiryDate(new java.util.Date(System.currentTimeMillis() + 60000));
			old.setDomain("localhost");
			first.addCookie(old);
			old.setExpiryDate(new java.util.Date(System.currentTimeMillis() - 1000));
			first.addCookie(old); // an expired cookie removes the kept one

			// A second store built on the same Context reloads what the first saved, with name,
			// value and path.
			PersistentCookieStore second = new PersistentCookieStore(app);
			assertEquals(1, second.getCookies().size());
			Cookie c = second.getCookies().get(0);
			assertEquals("PHPSESSID", c.getName());
			assertEquals("abc", c.getValue());
			assertEquals("/", ((ClientCookie) c).getAttribute(ClientCookie.PATH_ATTR));
			// the restored cookie goes to its host again
			assertEquals("PHPSESSID=abc", Auth.Get(url(s, "/echo"), second));

			// clear must empty both the store in memory and the saved copy, so a new store also
			// starts empty.
			second.clear();
			assertTrue(second.getCookies().isEmpty());
			assertTrue(new PersistentCookieStore(app).getCookies().isEmpty());
		} finally {
			s.stop(0);
		}
	}

	@Test
	public void readingAPageFails() throws Exception {
		try {
			// The site answers 404 for this recipe, and the IOException message must carry the
			// status.
			Utils.ReadData("http://www.povarenok.ru/recipes/show/99999/");
			fail("404 must throw");
		} catch (IOException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("404"));
		}
		// A server is started and stopped only to get a port that nothing listens on, so the
		// connection is refused.
		HttpServer s = bare(0);
		String gone = url(s, "/plain");
		s.stop(0);
		try {
			Utils.ReadData(gone);
			fail("a refused connection must throw");
		} catch (IOException expected) {
		}
	}
}
