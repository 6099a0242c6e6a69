/*
 * Stand-in for PSPDFKit (PDF SDK, not served here): the bookmarks of one open document, with
 * listeners told of every add and remove.
 */
package com.pspdfkit.bookmarks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BookmarkProvider {

    public interface BookmarkListener {
        void onBookmarksChanged(List<Bookmark> bookmarks);
    }

    private final List<Bookmark> bookmarks = new ArrayList<>();
    private final List<BookmarkListener> listeners = new CopyOnWriteArrayList<>();

    /** The live list: changes made on it directly reach no listener. */
    public List<Bookmark> getBookmarks() { return bookmarks; }

    public void addBookmark(Bookmark bookmark) {
        bookmarks.add(bookmark);
        changed();
    }

    public void removeBookmark(Bookmark bookmark) {
        if (bookmarks.remove(bookmark)) changed();
    }

    public void addBookmarkListener(BookmarkListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeBookmarkListener(BookmarkListener listener) { listeners.remove(listener); }

    private void changed() {
        List<Bookmark> copy = new ArrayList<>(bookmarks);
        for (BookmarkListener l : listeners) l.onBookmarksChanged(copy);
    }
}
