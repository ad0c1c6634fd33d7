// Stand-in for pdfium's document metadata (com.shockwave.pdfium.PdfDocument.Meta): the Info
// dictionary's text fields, null when the file has none.
package com.shockwave.pdfium;

import java.util.Collections;
import java.util.Map;

public class PdfDocument {

    public static class Meta {
        private final Map<String, String> info;

        /** info: Info dictionary keys without the slash (Title, Author, ...) to their text. */
        public Meta(Map<String, String> info) {
            this.info = info == null ? Collections.<String, String>emptyMap() : info;
        }

        public String getTitle() {
            return info.get("Title");
        }

        public String getAuthor() {
            return info.get("Author");
        }

        public String getSubject() {
            return info.get("Subject");
        }

        public String getKeywords() {
            return info.get("Keywords");
        }

        public String getCreator() {
            return info.get("Creator");
        }

        public String getProducer() {
            return info.get("Producer");
        }

        public String getCreationDate() {
            return info.get("CreationDate");
        }

        public String getModDate() {
            return info.get("ModDate");
        }
    }
}
