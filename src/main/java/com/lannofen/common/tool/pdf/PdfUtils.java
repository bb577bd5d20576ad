/*
 * Renders HTML into PDF through two libraries. The convertSimple methods stream XHTML through
 * iText's XMLWorker. getPdfFromHtml and convertHtml use the Flying Saucer ITextRenderer, which
 * lays out a parsed document before writing it. The multi-document getPdfFromHtml overloads start
 * the PDF with the first document, append each later one and then finish it. The private UAC user
 * agent, installed only by the font-taking overload, fetches images over HTTP through
 * CommonCommunicator and scales them to the renderer's resolution.
 */
package com.lannofen.common.tool.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorkerHelper;
import com.lannofen.common.tool.http.CommonCommunicator;
import com.lowagie.text.Image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.methods.GetMethod;
import org.xhtmlrenderer.pdf.ITextFSImage;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;
import org.xhtmlrenderer.pdf.ITextUserAgent;
import org.xhtmlrenderer.resource.FSEntityResolver;
import org.xhtmlrenderer.resource.ImageResource;
import org.xhtmlrenderer.util.XRLog;
import org.xml.sax.InputSource;

public class PdfUtils {
	
	public static void convertSimpleHtmlFileToPdfFile(String htmlFilePath, String pdfFilePath) throws IOException, DocumentException {
		File htmlFile = new File(htmlFilePath);
		// Both streams are closed in the finally block below; the PDF document is closed before
		// the output stream is flushed and closed, so its content is fully written first.
		FileInputStream fis = new FileInputStream(htmlFile);
		FileOutputStream fos = new FileOutputStream(pdfFilePath);
		PdfWriter pdfWriter = null;
		try {
			
	        Document document = new Document();
	        pdfWriter = PdfWriter.getInstance(document, fos);
	        document.open();
	        XMLWorkerHelper workerHelper = XMLWorkerHelper.getInstance();
	        workerHelper.parseXHtml(pdfWriter, document, fis);
	        document.close();
	        
	        fos.flush();
	
			
		}finally {
			fis.close();
			fos.close();
		}
	}
	
	/**
	 * Neither stream is closed here; the caller keeps ownership of both.
	 */
	public static void convertSimpleHtmlToPdf(InputStream htmlInputStream, OutputStream pdfOutputStream) throws Exception {
		Document document = new Document();
        PdfWriter pdfWriter = PdfWriter.getInstance(document, pdfOutputStream);
        document.open();
        XMLWorkerHelper workerHelper = XMLWorkerHelper.getInstance();
        workerHelper.parseXHtml(pdfWriter, document, htmlInputStream);
        document.close();
        pdfOutputStream.flush();
	}
	
	
	public static byte[] getPdfFromHtml(String... html) throws Exception {
		ITextRenderer renderer = new ITextRenderer();
		// html must hold at least one string, or html[0] fails; a call with one string resolves to
		// the fixed-arity overload below rather than this one.
		renderer.setDocumentFromString(html[0]);
		renderer.layout();
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// false keeps the PDF open so the loop can append later documents; the bytes are complete
		// only after finishPDF.
		renderer.createPDF(bos, false);
		
		for (int i = 1; i < html.length; i++) {
			renderer.setDocumentFromString(html[i]);
			renderer.layout();
			renderer.writeNextDocument();
		}
		
		renderer.finishPDF();
		
		return bos.toByteArray();
	}
	
	public static byte[] getPdfFromHtml(String[] fonts, String... html) throws Exception {
		ITextRenderer renderer = new ITextRenderer();
		// Installs UAC so that images referenced by the HTML are loaded through it rather than
		// through the default user agent.
		renderer.getSharedContext().setUserAgentCallback(new UAC(renderer));
		
		if (fonts != null) {
			ITextFontResolver resolv = renderer.getFontResolver();
			for (int i = 0; i < fonts.length; i++) {
				// Each font file is registered with the Identity-H encoding and with embedding
				// turned off.
				resolv.addFont(fonts[i],"Identity-H", false);
			}
		}
		renderer.setDocumentFromString(html[0]);
		renderer.layout();
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		renderer.createPDF(bos, false);
		
		for (int i = 1; i < html.length; i++) {
			renderer.setDocumentFromString(html[i]);
			renderer.layout();
			renderer.writeNextDocument();
		}
		
		renderer.finishPDF();
		
		return bos.toByteArray();
	}
	
	public static byte[] getPdfFromHtml(String html) throws Exception {
		ITextRenderer renderer = new ITextRenderer();
		renderer.setDocumentFromString(html);
		renderer.layout();
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The one-argument createPDF finishes the PDF itself, so no finishPDF call is needed.
		renderer.createPDF(bos);
		return bos.toByteArray();
	}
	
	public static void convertHtmlFileToPdfFile(String htmlFilePath, String pdfFilePath) throws IOException, com.lowagie.text.DocumentException {
		
		File htmlFile = new File(htmlFilePath);
		FileOutputStream fos = new FileOutputStream(pdfFilePath);
		
		try {
		    ITextRenderer renderer = new ITextRenderer();
		    // The renderer reads the file itself; only the output stream is opened here, and it is
		    // closed even if layout fails.
		    renderer.setDocument(htmlFile);
		    renderer.layout();
		    renderer.createPDF(fos);
		}finally {
			fos.close();
		}
		
	}
	
	public static void convertHtmlToPdf(InputStream htmlInputStream, OutputStream pdfOutputStream, String fontDirectoryPath, boolean validate) throws Exception {
		
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// external general entities could read local files or remote resources
			dbf.setFeature( "http://xml.org/sax/features/external-general-entities", false);
			// Without validation the parser also ignores namespaces and loads neither DTD grammars
			// nor external DTDs; with validate true only the entity setting above applies.
			if( ! validate ) {
				
				dbf.setNamespaceAware(false); 
				dbf.setValidating(false);
				dbf.setFeature( "http://xml.org/sax/features/namespaces", false); 
				dbf.setFeature( "http://xml.org/sax/features/validation", false); 
				dbf.setFeature( "http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false); 
				dbf.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}
			DocumentBuilder builder = dbf.newDocumentBuilder();
			// DTDs and parameter entities come from the renderer's local copies, any other is read as empty
			builder.setEntityResolver((publicId, systemId) -> {
				InputSource local = FSEntityResolver.instance().resolveEntity(publicId, systemId);
				return local != null ? local : new InputSource(new StringReader(""));
			});
			org.w3c.dom.Document doc = builder.parse(htmlInputStream);
			
			ITextRenderer renderer = new ITextRenderer();
			
			
			
			renderer.setDocument(doc, null);
			// Fonts are added after setDocument but before layout, where fonts are chosen; fonts
			// from the directory are embedded.
			if( fontDirectoryPath != null ) {
				ITextFontResolver resolver = renderer.getFontResolver();
				resolver.addFontDirectory(fontDirectoryPath, true);
			}
			renderer.layout();
			
			
			renderer.createPDF(pdfOutputStream);
		
	}
	
    /**
     * User agent that loads resources over HTTP and decodes non-PDF images itself, scaling them to
     * the output resolution.
     */
    private static class UAC extends ITextUserAgent {

        public UAC(ITextRenderer renderer) {
            super(renderer.getOutputDevice());
            setSharedContext(renderer.getSharedContext());
        }
        
        /**
         * Returns the open response body on success and null after any failure; the HTTP
         * connection is released only on failure.
         */
        protected InputStream resolveAndOpenStream(String uri) {
            InputStream is = null;
            GetMethod get = new GetMethod(uri);
            try {
				CommonCommunicator.execute(get, 30000);
				is = get.getResponseBodyAsStream();
			} catch (Exception e) {
				get.releaseConnection();
			}
            return is;
        }

        private void scaleToOutputResolution(Image image) {
            float factor = getSharedContext().getDotsPerPixel();
            // Multiplies both plain dimensions by the dots-per-pixel factor; with a factor of 2, a
            // 100 by 50 image becomes 200 by 100.
            image.scaleAbsolute(image.getPlainWidth() * factor, image.getPlainHeight() * factor);
        }
        
        @Override
        public ImageResource getImageResource(String uri) {
	        	
        	// URIs ending in .pdf, in any letter case, keep the parent class's handling.
        	if (uri != null && uri.toLowerCase().endsWith(".pdf")) {
        		return super.getImageResource(uri);
        	}
        	else {
        		ImageResource resource = null;
	            uri = resolveURI(uri);
	            // A cached resource is returned without fetching the URI again.
	            resource = (ImageResource) _imageCache.get(uri);
	            if (resource == null) {
	                InputStream is = resolveAndOpenStream(uri);
	                if (is != null) {
		     			try {
	                        byte[] buf = new byte[4096];
	                        int i;
	                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	                        // The body is read fully in 4096-byte chunks because Image.getInstance
	                        // takes the whole byte array.
	                        while ((i = is.read(buf)) > 0) {
	                            baos.write(buf, 0, i);
	                        }
	                        Image image = Image.getInstance(baos.toByteArray());
	                        
	                        scaleToOutputResolution(image);
	                        resource = new ImageResource(new ITextFSImage(image));
		                } catch (Exception e) {
		                    XRLog.exception("Can't read image file; unexpected problem for URI '" + uri + "'", e);
		                } finally {
		                    try {
		                        is.close();
		                    } catch (IOException e) {
		                    }
		                }
	                }
	            }
	            // A failed fetch or decode still yields an ImageResource, wrapping null, rather
	            // than null itself.
	            if (resource == null) {
	                resource = new ImageResource(null);
	            }
	            return resource;
        	}
        }
    }
    
	public static void convertHtmlToPdf(InputStream htmlInputStream, OutputStream pdfOutputStream, String fontDirectoryPath) throws Exception {
		// The three-argument form validates while parsing.
		convertHtmlToPdf(htmlInputStream, pdfOutputStream, fontDirectoryPath, true);
	}
	
	public static void convertHtmlToPdf(InputStream htmlInputStream, OutputStream pdfOutputStream) throws Exception {
		// No extra font directory is registered.
		convertHtmlToPdf(htmlInputStream, pdfOutputStream, null);
	}
	
	/**
	 * Renders a sample XHTML page with one remote image through the font-taking overload and
	 * writes the resulting bytes to a file.
	 */
	public static void main(String[] args) throws Exception {
		String s = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"French\"><head/><body style=\"position: relative;\">test\thttp://images.example/up/7095/logo.jpg<img height=\"100%\" src='http://images.example/up/7095/logo.jpg'/></body></html>";
		byte[] b = getPdfFromHtml(new String[]{"/home/user/workspace/hobbes2.3.2_new_dev/hobbesCore/resources/arialuni.ttf"},s);
		FileOutputStream fos = new FileOutputStream("/tmp/test.pdf");
		fos.write(b);
		fos.close();
	}
	
}
