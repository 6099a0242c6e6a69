/*
 * Stand-in for PSPDFKit (PDF SDK, not served here): a named bookmark on a page.
 */
package com.pspdfkit.bookmarks;

import java.util.Objects;

public final class Bookmark {
    private final String uuid;
    private final String name;
    private final Integer pageIndex;

    public Bookmark(String uuid, String name, int pageIndex) {
        this.uuid = uuid;
        this.name = name;
        this.pageIndex = pageIndex;
    }

    public String getUuid() { return uuid; }
    public String getName() { return name; }
    public Integer getPageIndex() { return pageIndex; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Bookmark)) return false;
        Bookmark b = (Bookmark) o;
        return Objects.equals(uuid, b.uuid) && Objects.equals(name, b.name) && Objects.equals(pageIndex, b.pageIndex);
    }

    @Override
    public int hashCode() { return Objects.hash(uuid, name, pageIndex); }
}
