/*
 * Part of the stand-in backend (package standin): a small program of ours that plays the app's server, which
 * can't be had. the main screen's endpoints (issue: Main screen, database and IM). What TumourLauncher and its
 * tabs ask for after a login is served by the parts whose records it reads:
 *   srv/mobapp/contact/list.spr, srv/mobapp/group/patient/relation/allList.spr    ContactEndpoints
 *   srv/mobapp/chatgroup/chatGroups/get.spr, srv/mobapp/group/list.spr           GroupEndpoints
 *   srv/mobapp/advertisement/public/list.spr, .../announcementInfo.spr           EducationEndpoints
 *   srv/cdn/qiniu/get/token.spr (TumourLauncher.getRecordToken)                  ChatEndpoints
 * The patients' messages themselves go through ImService.
 */
package standin;

final class MainEndpoints {

    private MainEndpoints() {
    }

    static void register(Backend backend) {
    }
}
