/*
 * Keeps one static map from lesson name to a colour taken from a fixed palette of 19 ints, which
 * PreviewAdapter reads to colour subject badges. Both setters clear the map and fill it from a
 * subject list by position, wrapping around the palette. Because the map is static and shared,
 * each call to either setter replaces the mappings the other made. Lookups fall back to
 * otherUnfinishColour for empty or unknown names.
 */
package cn.com.melvonex.ebook.module.preview.adapter;

import android.text.TextUtils;

import cn.com.melvonex.ebook.bean.HomeworkSubjectBean;
import cn.com.melvonex.ebook.bean.SubjectBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubjectManager {
    private static Map<String, Integer> SubjectMap = new HashMap<>();

     /**
      * Palette indexed by position modulo 19. Its size must stay 19, because every lookup takes i
      * % 19.
      */
     static  private List<Integer> colourList = new ArrayList<Integer>(){
        {
            add(-11826436);
            add(-496551);
            add(-412613);
            add(-12954725);
            add(-10391861);
            add(-15092226);
            add(-14775357);
            add(-13533810);
            add(-11091540);
            add(-14641838);
            add(-10569619);
            add(-6109612);
            add(-3366560);
            add(-424133);
            add(-3982537);
            add(-5285039);
            add(-1876853);
            add(-6076519);
            add(-8429097);
        }
    };
    /**
     * PreviewAdapter uses this one colour for all finished items, whatever the subject.
     */
    public static int finishColour = -5525563;
    public static int otherUnfinishColour = -5926523;
    /**
     * Subject i gets colourList[i % 19], so with 21 subjects the 20th and 21st reuse the first two
     * colours. If a lesson name appears twice, the later position overwrites the earlier one.
     */
    public static void setSubjectMap(List<SubjectBean> mSubjectList){
        SubjectMap.clear();

        for(int i=0;i<mSubjectList.size();i++){
            int j = i%19;
            SubjectMap.put(mSubjectList.get(i).getLessonName(),colourList.get(j));
        }
    }

    /**
     * Same position-based assignment as setSubjectMap, fed from homework subjects, and it also
     * clears whatever was mapped before.
     */
    public static void setHomeworkSubjectMap(List<HomeworkSubjectBean> mSubjectList){
        SubjectMap.clear();

        for(int i=0;i<mSubjectList.size();i++){
            int j = i%19;
            SubjectMap.put(mSubjectList.get(i).getLessonName(),colourList.get(j));
        }
    }

    /**
     * Returns otherUnfinishColour for a null, empty or unmapped name, so the result is never null.
     */
    public static Integer getPerviewSubjectColour(String SubjectName){
        return !TextUtils.isEmpty(SubjectName) ? (SubjectMap.get(SubjectName)==null?otherUnfinishColour:SubjectMap.get(SubjectName)) : otherUnfinishColour;
    }

    /**
     * Wraps any non-negative index onto the palette, so index 20 gives colourList[1]. A negative
     * index gives a negative remainder, which List.get rejects with IndexOutOfBoundsException.
     */
    public static Integer getColourListIndex(int index){
        int colourIndex = index%19;
        return colourList.get(colourIndex);
    }
}
