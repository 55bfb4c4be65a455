/*
 * A plain stand-in for the static map service's renderer (no map can be drawn here): GET /v3/staticmap answers
 * one solid PNG of the requested size ("width*height"), whatever the location.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

class StaticMap {

	static void picture(HttpExchange x) throws IOException {
		Map<String, String> p = new HashMap<>();
		BackendServer.form(x.getRequestURI().getRawQuery(), p);
		String[] size = p.get("size").split("\\*");
		int w = Integer.parseInt(size[0]), h = Integer.parseInt(size[1]);
		int[] land = new int[w * h];
		Arrays.fill(land, 0xDDE8C8);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, w, h, land, 0, w);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		BackendServer.send(x, 200, "image/png", out.toByteArray());
	}
}
