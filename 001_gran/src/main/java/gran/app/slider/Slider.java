package gran.app.slider;

import gran.tools.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Pages a collection for the web client; page is zero-based.
 */
public class Slider implements Serializable {

    private static Logger log = new Logger("gran.app.Slider");

    private int page;
    private int pageSize;
    private Collection col;

    /**
     * method gives next part of collection's data
     * @return items of the current page
     */
    public Collection getCol()
    {
        log.debug("getCol() called");
        Collection tcol = new ArrayList();
            int j = 0;
            // j counts items already passed; items outside [page*pageSize, (page+1)*pageSize) are
            // skipped. E.g. page 2, size 10 keeps items 20..29.
            for (Iterator i = this.col.iterator(); i.hasNext(); j++)
            {
                if (j >= (this.page * this.pageSize) && j < ((this.page + 1) * this.pageSize))
                {
                    tcol.add(i.next());
                }
                else
                {
                    i.next();
                }
                // Stops once the item after the page has been consumed, so later items are not
                // walked.
                if (j == ((this.page + 1) * this.pageSize))
                {
                    break;
                }
            }
        return (tcol);
    }

    /**
     * method return state of "prev" arrow to web client
     * @param inc
     * @return whether the "prev" arrow is shown
     */
    public boolean showPrev(int inc)
    {
        if (this.page - inc < 0)
        {
            return(false);
        }
        else
        {
            return(true);
        }
    }

    /**
     * method return state of "next" arrow to web client
     * @param inc
     * @return whether the "next" arrow is shown
     */
    public boolean showNext(int inc)
    {
        // Next is shown while the start of page+inc lies inside the collection: 25 items, size 10,
        // page 1, inc 1 gives 20 < 25, true.
        if ((this.page + inc)*this.pageSize < this.col.size())
        {
            return(true);
        }
        else
        {
            return(false);
        }
    }

    /**
     * method increments page presentation in web client
     * @param inc
     */
    public void pressNext(int inc)
    {
        log.debug("pressNext() called");
        this.page += inc;
    }

    /**
     * method decrements page presentation in web client
     * @param inc
     */
    public void pressPrev(int inc)
    {
        log.debug("pressPrev() called");
        this.page -= inc;
    }

    public int getCurrentPage()
    {
        return(this.page);
    }

    /**
     * method return count of pages
     * @return pages count
     */
    public int getPagesCount()
    {
        // Subtracting 0.1 makes an exact multiple not add an empty page: 20 items, size 10 gives
        // 1.99 -> 1 + 1 = 2; 0 items gives 1.
        return ((int) ((this.col.size() - 0.1) / this.pageSize) + 1);
    }

    /**
     * method sets index of task page
     * @param page
     */
    public void setPage(int page)
    {
        // Negative page numbers are clamped to 0; no upper bound is applied.
        if (page > 0)
        {
            this.page = page;
        } else
        {
            this.page = 0;
        }
    }

    public Slider(Collection col, int pageSize)
    {
        log.debug("Slider() called");
        this.col = col;
        this.pageSize = pageSize;
        // A non-positive page size falls back to 10 so paging math never divides by zero.
        if (pageSize <= 0) this.pageSize = 10;
        this.page = 0; // start page always
    }
}
