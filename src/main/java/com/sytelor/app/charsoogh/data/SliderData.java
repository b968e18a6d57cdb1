package com.sytelor.app.charsoogh.data;

/** One slide of the home feed's slider: its image and the link a tap opens. */
public class SliderData {
    private final String image;
    private final String link;

    /**
     * Both values are kept as given and passed on unchanged to the image load and the link.
     */
    public SliderData(String image, String link) {
        this.image = image;
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
