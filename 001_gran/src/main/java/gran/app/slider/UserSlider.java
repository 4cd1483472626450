/*
 * Pages a collection through Slider, renders page-number links as HTML, and keeps the id of the
 * user the pages belong to.
 */
package gran.app.slider;

import java.io.Serializable;
import java.util.Collection;

public class UserSlider extends Slider implements Serializable {

    private String userid;

    public String getUserId()
    {
        return (userid);
    }

    public UserSlider(Collection col, int pageSize, String userid)
    {
        super(col, pageSize);
        this.userid = userid;
    }


    /**
     * Renders a window of up to eleven page numbers. Page 12 of 30 gives 7 to 17, page 2 gives 0
     * to 10, and page 27 gives 19 to 29. Nothing is rendered unless there are at least two pages.
     */
    public String drawSlider(String getq)
    {
        int i, j=0, count = 0;
        String result = "";
        if (this.getPagesCount() > 1)
        {
            result += ("<div class=\"slider\">");
            // find begin of print count
            if (this.getCurrentPage() - 5 < 0)
            {
                i = 0;
                if (this.getPagesCount() > 10) j = 10;
                else j = this.getPagesCount()-1;
            }
            else
            {
                if (this.getPagesCount() > (this.getCurrentPage() + 5))
                {
                    j = this.getCurrentPage() + 5;
                    i = this.getCurrentPage() - 5;
                }
                else
                {
                    j = this.getPagesCount()-1;
                    if (j-10 > 0)
                    {
                        i = j - 10;
                    }
                    else
                    {
                        i = 0;
                    }
                }
            }
            while (i <= j)
            {
                // Every page except the current one becomes a link made by appending &PAGE and its
                // 0-based index to getq. Visible numbers are 1-based, so index 7 shows as 8.
                if (i == this.getCurrentPage())
                {
                    result += ("<span>"+(i+1)+"</span>&nbsp;");
                }
                else
                {
                    result += ("<a href=\""+getq+"&PAGE="+i+"\">"+(i+1)+"</a>&nbsp;");
                }
                i++;
            }
            result += ("</div>");
        }
        return(result);
    }
}
