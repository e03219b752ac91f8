package server.notices;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the school server's report files: a one-page PDF of text lines, written with the
 * reader's built-in Chinese font (STSong-Light, UniGB-UCS2-H), nothing embedded.
 */
final class Pdf {

	private Pdf() {
	}

	static byte[] lines(List<String> lines) {
		StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 800 Td 20 TL\n");
		for (String line : lines) {
			text.append('<');
			for (byte b : line.getBytes(StandardCharsets.UTF_16BE)) {
				text.append(String.format("%02X", b & 0xff));
			}
			text.append("> Tj T*\n");
		}
		text.append("ET");
		List<String> objs = new ArrayList<String>();
		objs.add("<< /Type /Catalog /Pages 2 0 R >>");
		objs.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
		objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >>"
				+ " /Contents 4 0 R >>");
		objs.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
		objs.add("<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H"
				+ " /DescendantFonts [6 0 R] >>");
		objs.add("<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light"
				+ " /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >> /FontDescriptor 7 0 R >>");
		objs.add("<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880]"
				+ " /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>");
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < objs.size(); i++) {
			offsets.add(pdf.length());
			pdf.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
		for (int off : offsets) {
			pdf.append(String.format("%010d 00000 n \n", off));
		}
		pdf.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		// everything above is ASCII, so the offsets are byte offsets
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(pdf.toString().getBytes(StandardCharsets.US_ASCII));
		return out.toByteArray();
	}

	/** a number as a report shows it: 98 rather than 98.0 */
	static String num(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}
}
