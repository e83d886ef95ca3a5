/*
 * Holds one set of greenDAO DAOs bound to a single database, one for each of the twelve entity
 * types. The constructor clones each DAO's shared configuration from the given map and gives the
 * copy an identity scope of the requested type. It then builds the DAO on that copy and registers
 * it under its entity class, so generic session calls can find it. The copies belong to this
 * session, so its identity caches are kept apart from other sessions built from the same map, and
 * clear() empties them. The getters return the same DAO instances for the session's whole
 * lifetime.
 */
package cn.com.melvonex.ebook.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One cloned config per DAO; each also holds that DAO's identity scope, which clear() empties.
     */
    private final DaoConfig tResourceSummaryDaoConfig;
    private final DaoConfig tSubjectDaoConfig;
    private final DaoConfig tWifiIpInfoDaoConfig;
    private final DaoConfig previewSummaryDaoConfig;
    private final DaoConfig homeworkSummaryDaoConfig;
    private final DaoConfig reviewSummaryDaoConfig;
    private final DaoConfig tDownFileDaoConfig;
    private final DaoConfig tHistoryIPDaoConfig;
    private final DaoConfig tHistoryLoginIPDaoConfig;
    private final DaoConfig tSearchSubjectTypeDaoConfig;
    private final DaoConfig tLocalMediaFileRelationDaoConfig;
    private final DaoConfig drawBoardInfoDaoConfig;

    /**
     * Built once in the constructor and never replaced, so callers may keep references to them.
     */
    private final TResourceSummaryDao tResourceSummaryDao;
    private final TSubjectDao tSubjectDao;
    private final TWifiIpInfoDao tWifiIpInfoDao;
    private final PreviewSummaryDao previewSummaryDao;
    private final HomeworkSummaryDao homeworkSummaryDao;
    private final ReviewSummaryDao reviewSummaryDao;
    private final TDownFileDao tDownFileDao;
    private final THistoryIPDao tHistoryIPDao;
    private final THistoryLoginIPDao tHistoryLoginIPDao;
    private final TSearchSubjectTypeDao tSearchSubjectTypeDao;
    private final TLocalMediaFileRelationDao tLocalMediaFileRelationDao;
    private final DrawBoardInfoDao drawBoardInfoDao;

    /**
     * type decides how loaded entities are cached. daoConfigMap must hold an entry for each of the
     * twelve DAO classes used below.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning leaves the map's shared config untouched, so the scope set up next belongs to
        // this session only.
        tResourceSummaryDaoConfig = daoConfigMap.get(TResourceSummaryDao.class).clone();
        // Must run before the DAO is built, since the DAO takes this config together with its
        // scope.
        tResourceSummaryDaoConfig.initIdentityScope(type);

        tSubjectDaoConfig = daoConfigMap.get(TSubjectDao.class).clone();
        tSubjectDaoConfig.initIdentityScope(type);

        tWifiIpInfoDaoConfig = daoConfigMap.get(TWifiIpInfoDao.class).clone();
        tWifiIpInfoDaoConfig.initIdentityScope(type);

        previewSummaryDaoConfig = daoConfigMap.get(PreviewSummaryDao.class).clone();
        previewSummaryDaoConfig.initIdentityScope(type);

        homeworkSummaryDaoConfig = daoConfigMap.get(HomeworkSummaryDao.class).clone();
        homeworkSummaryDaoConfig.initIdentityScope(type);

        reviewSummaryDaoConfig = daoConfigMap.get(ReviewSummaryDao.class).clone();
        reviewSummaryDaoConfig.initIdentityScope(type);

        tDownFileDaoConfig = daoConfigMap.get(TDownFileDao.class).clone();
        tDownFileDaoConfig.initIdentityScope(type);

        tHistoryIPDaoConfig = daoConfigMap.get(THistoryIPDao.class).clone();
        tHistoryIPDaoConfig.initIdentityScope(type);

        tHistoryLoginIPDaoConfig = daoConfigMap.get(THistoryLoginIPDao.class).clone();
        tHistoryLoginIPDaoConfig.initIdentityScope(type);

        tSearchSubjectTypeDaoConfig = daoConfigMap.get(TSearchSubjectTypeDao.class).clone();
        tSearchSubjectTypeDaoConfig.initIdentityScope(type);

        tLocalMediaFileRelationDaoConfig = daoConfigMap.get(TLocalMediaFileRelationDao.class).clone();
        tLocalMediaFileRelationDaoConfig.initIdentityScope(type);

        drawBoardInfoDaoConfig = daoConfigMap.get(DrawBoardInfoDao.class).clone();
        drawBoardInfoDaoConfig.initIdentityScope(type);

        // DAOs are created only after every config is scoped; passing this gives each DAO a
        // reference back to the session.
        tResourceSummaryDao = new TResourceSummaryDao(tResourceSummaryDaoConfig, this);
        tSubjectDao = new TSubjectDao(tSubjectDaoConfig, this);
        tWifiIpInfoDao = new TWifiIpInfoDao(tWifiIpInfoDaoConfig, this);
        previewSummaryDao = new PreviewSummaryDao(previewSummaryDaoConfig, this);
        homeworkSummaryDao = new HomeworkSummaryDao(homeworkSummaryDaoConfig, this);
        reviewSummaryDao = new ReviewSummaryDao(reviewSummaryDaoConfig, this);
        tDownFileDao = new TDownFileDao(tDownFileDaoConfig, this);
        tHistoryIPDao = new THistoryIPDao(tHistoryIPDaoConfig, this);
        tHistoryLoginIPDao = new THistoryLoginIPDao(tHistoryLoginIPDaoConfig, this);
        tSearchSubjectTypeDao = new TSearchSubjectTypeDao(tSearchSubjectTypeDaoConfig, this);
        tLocalMediaFileRelationDao = new TLocalMediaFileRelationDao(tLocalMediaFileRelationDaoConfig, this);
        drawBoardInfoDao = new DrawBoardInfoDao(drawBoardInfoDaoConfig, this);

        // Maps each entity class to its DAO, which the base session looks up for its generic
        // insert, update, delete and load calls.
        registerDao(TResourceSummary.class, tResourceSummaryDao);
        registerDao(TSubject.class, tSubjectDao);
        registerDao(TWifiIpInfo.class, tWifiIpInfoDao);
        registerDao(PreviewSummary.class, previewSummaryDao);
        registerDao(HomeworkSummary.class, homeworkSummaryDao);
        registerDao(ReviewSummary.class, reviewSummaryDao);
        registerDao(TDownFile.class, tDownFileDao);
        registerDao(THistoryIP.class, tHistoryIPDao);
        registerDao(THistoryLoginIP.class, tHistoryLoginIPDao);
        registerDao(TSearchSubjectType.class, tSearchSubjectTypeDao);
        registerDao(TLocalMediaFileRelation.class, tLocalMediaFileRelationDao);
        registerDao(DrawBoardInfo.class, drawBoardInfoDao);
    }
    
    /**
     * Drops cached entity instances from every scope, so later loads build objects from database
     * rows instead of returning earlier instances; the rows themselves are not touched.
     */
    public void clear() {
        tResourceSummaryDaoConfig.clearIdentityScope();
        tSubjectDaoConfig.clearIdentityScope();
        tWifiIpInfoDaoConfig.clearIdentityScope();
        previewSummaryDaoConfig.clearIdentityScope();
        homeworkSummaryDaoConfig.clearIdentityScope();
        reviewSummaryDaoConfig.clearIdentityScope();
        tDownFileDaoConfig.clearIdentityScope();
        tHistoryIPDaoConfig.clearIdentityScope();
        tHistoryLoginIPDaoConfig.clearIdentityScope();
        tSearchSubjectTypeDaoConfig.clearIdentityScope();
        tLocalMediaFileRelationDaoConfig.clearIdentityScope();
        drawBoardInfoDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the DAO made in the constructor; none of them creates a new one.
     */
    public TResourceSummaryDao getTResourceSummaryDao() {
        return tResourceSummaryDao;
    }

    public TSubjectDao getTSubjectDao() {
        return tSubjectDao;
    }

    public TWifiIpInfoDao getTWifiIpInfoDao() {
        return tWifiIpInfoDao;
    }

    public PreviewSummaryDao getPreviewSummaryDao() {
        return previewSummaryDao;
    }

    public HomeworkSummaryDao getHomeworkSummaryDao() {
        return homeworkSummaryDao;
    }

    public ReviewSummaryDao getReviewSummaryDao() {
        return reviewSummaryDao;
    }

    public TDownFileDao getTDownFileDao() {
        return tDownFileDao;
    }

    public THistoryIPDao getTHistoryIPDao() {
        return tHistoryIPDao;
    }

    public THistoryLoginIPDao getTHistoryLoginIPDao() {
        return tHistoryLoginIPDao;
    }

    public TSearchSubjectTypeDao getTSearchSubjectTypeDao() {
        return tSearchSubjectTypeDao;
    }

    public TLocalMediaFileRelationDao getTLocalMediaFileRelationDao() {
        return tLocalMediaFileRelationDao;
    }

    public DrawBoardInfoDao getDrawBoardInfoDao() {
        return drawBoardInfoDao;
    }

}
