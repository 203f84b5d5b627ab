package frameworks.spring.web;

import org.springframework.web.multipart.commons.CommonsMultipartResolver;

public class FWCommonsMultipartResolver extends CommonsMultipartResolver {

    /**
     * Sets the maximum allowed size of a single uploaded file, in bytes.
     */
    public void setMaxFileSize(long maxFileSize) {
        // Caps each single uploaded file; the limit on the whole request is left unchanged.
        getFileUpload().setFileSizeMax(maxFileSize);
    }

}
