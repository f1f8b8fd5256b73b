/*
 * Runs a Box2D world of bodies described by a JSON config and draws each body as a sprite from one
 * shared texture atlas. loadConfig parses the JSON into a SceneConfig, then initScene builds the
 * atlas, render node and world and spawns each description's count of bodies at random positions.
 * Each frame onDrawChildStart creates or resizes the boundary walls, applies the gravity set from
 * sensor values, steps the world and copies body poses into the render node's sprite states by
 * index. Positions are kept in pixels outside the world and divided by config.unit inside it: with
 * unit 250, a width of 700 px is 2.8 world units.
 */
package com.cmcm.gl.engine.c3dengine.physics.scene;

import android.graphics.Bitmap;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;
import com.cmcm.gl.engine.c3dengine.objects.BaseScene;
import com.cmcm.gl.engine.c3dengine.particles.RenderNode;
import com.cmcm.gl.engine.c3dengine.particles.SpriteTransform;
import com.cmcm.gl.engine.texture.BitmapTexture;
import com.cmcm.gl.engine.texture.TextureRegion;
import com.cmcm.gl.engine.texture.atlas.Quad;
import com.cmcm.gl.engine.texture.atlas.TextureAtlas;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PhysicsScene extends BaseScene {
    /**
     * Stays null until loadConfig succeeds; setGravity returns early while it is null.
     */
    private SceneConfig config;
    private Body leftWall;
    private Body rightWall;
    private Body topWall;
    private Body bottomWall;
    private Body dividerWall;
    private TextureAtlas atlas;
    private RenderNode renderNode;
    /**
     * The body at index i is drawn by render node state i, so order here must match the order of
     * spawning.
     */
    private List<Body> bodies = new ArrayList<>();
    private Vector2 gravity = new Vector2();
    /**
     * setSize writes only the pending size; updateWalls copies it into width and height on the
     * next frame and rebuilds the walls when it differs.
     */
    private int pendingWidth = 700;
    private int width = 700;
    private int pendingHeight = 700;
    private int height = 700;
    private World world;

    /**
     * Called once per texture when the scene is built, and again by the texture's source whenever
     * the cached bitmap has been recycled.
     */
    public abstract Bitmap loadBitmap(String path);

    /**
     * The bitmap is loaded straight away to read its size; later texture loads return that same
     * bitmap unless it was recycled, and then reload it from the same path.
     */
    private BodyTexture createBodyTexture(final String path) {
        Bitmap bitmap = loadBitmap(path);
        final Bitmap bitmap2 = bitmap;
        BodyTexture texture = new BodyTexture(new BitmapTexture.BitmapSource() {
            @Override
            public Bitmap loadBitmap() {
                Bitmap bitmap = bitmap2;
                if (bitmap.isRecycled()) {
                    bitmap = PhysicsScene.this.loadBitmap(path);
                }
                return bitmap;
            }
        });
        texture.setWidth(bitmap.getWidth());
        texture.setHeight(bitmap.getHeight());
        return texture;
    }

    /**
     * World positions are scaled back to pixels by unit and the angle is turned from radians to
     * degrees. The render node must hold at least as many states as there are bodies, which holds
     * because it is sized from bodyCount.
     */
    private void syncBodySprites() {
        float unit = this.config.unit;
        for (int i=0; i < this.bodies.size(); i++) {
            Body body = this.bodies.get(i);
                BodyData data = (BodyData)body.getUserData();
                SpriteTransform sprite = this.renderNode.getState(i);
                applyBodyTransform(sprite, data, body.getPosition().x * unit, body.getPosition().y * unit, data.width, data.height, (float)Math.toDegrees(body.getAngle()));
            }
    }

    /**
     * The world starts with zero gravity; the value from setGravity is applied on each frame. Each
     * description's texture is added to the 512x512 atlas once, and its quad is shared by all
     * bodies of that description.
     */
    private void initScene() {
        this.atlas = new TextureAtlas(512, 512, 1, false);
        this.renderNode = new RenderNode(this.config.bodyCount, true);
        this.renderNode.texture(this.atlas);
        this.world = new World(new Vector2(0.0F, 0.0F), false);
        addChild(this.renderNode);
        for (int i=0; i < this.config.bodies.size(); i++) {
            BodyData bodyData = this.config.bodies.get(i);
            BodyTexture bodyTexture = createBodyTexture(bodyData.textureName);
            bodyData.quad = this.atlas.addTexture(bodyTexture);
            bodyData.texture = bodyTexture;
            for (int j=0; j < bodyData.count; j++) {
                spawnRandomBody(bodyData);
            }
        }
    }

    /**
     * The quad's corners are handed over in the order top-left, top-right, bottom-right,
     * bottom-left, and update is called last so all settings take effect together.
     */
    private void applyBodyTransform(SpriteTransform sprite, BodyData bodyData, float x, float y, float width, float height, float rotation) {
        sprite.setX(x);
        sprite.setY(y);
        sprite.setRotationZ(rotation);
        sprite.setWidth(width);
        sprite.setHeight(height);
        sprite.setMargin(bodyData.quad.topLeft.x, bodyData.quad.topLeft.y);
        sprite.setOffset(bodyData.quad.topRight.x, bodyData.quad.topRight.y);
        sprite.setInset(bodyData.quad.bottomRight.x, bodyData.quad.bottomRight.y);
        sprite.setPadding(bodyData.quad.bottomLeft.x, bodyData.quad.bottomLeft.y);
        sprite.update();
    }

    private void spawnRandomBody(BodyData bodyData) {
        // x is uniform in [-width/2, width/2). An aboveGround body gets y in [height/2,
        // screenHeight), above the top wall: with height 700 and screenHeight 1920 that is [350,
        // 1920). Any other body gets y in [-350, 350). The values are in pixels; createBody
        // divides them by unit.
        createBody(bodyData, (float)(-this.width / 2.0F + this.width * Math.random()), bodyData.aboveGround ? (float)(this.height / 2.0F + (SceneConstants.screenHeight - this.height / 2.0F) * Math.random()) : (float)(-this.height / 2.0F + this.height * Math.random()));
    }

    /**
     * setAsBox takes half extents, so a 100 px wide box with unit 250 gets a half-width of 0.2.
     * The radius is converted the same way, so radius 50 px gives 0.2.
     */
    private void createBody(BodyData bodyData, float x, float y) {
        float unit = this.config.unit;
        Shape shape=null;
        // Any shapeType other than 1 or 2 leaves shape null, and no body is created or added.
        if (bodyData.shapeType == 2) {
            PolygonShape polygonShape = new PolygonShape();
            polygonShape.setAsBox(bodyData.width / unit / 2.0F, bodyData.height / unit / 2.0F);
            shape = polygonShape;
        } else if (bodyData.shapeType == 1) {
            CircleShape circleShape = new CircleShape();
            circleShape.setRadius(bodyData.radius / unit);
            shape = circleShape;
        }
        if (shape != null) {
            BodyDef def = new BodyDef();
            def.type = BodyDef.BodyType.DynamicBody;
            // Every body starts moving diagonally at 10 world units per second on each axis.
            def.linearVelocity.set(10.0F, 10.0F);
            def.position.set(new Vector2(x / unit, y / unit));
            Body body = this.world.createBody(def);
            body.setFixedRotation(false);
            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = shape;
            fixtureDef.density = 1.5F;
            fixtureDef.friction = 0.3F;
            fixtureDef.restitution = 0.5F;
            body.createFixture(fixtureDef);
            // The BodyData is stored on the body so that syncBodySprites and the reshuffle in
            // updateWalls can read its size, quad and spawn band.
            body.setUserData(bodyData);
            // The shape can be disposed here because the fixture created above keeps its own copy
            // of it.
            shape.dispose();
            this.bodies.add(body);
        }
    }

    /**
     * Shape names other than "circle" and "polygon" are skipped. count and texture, and radius or
     * width and height, must be present, or a JSONException is thrown, which loadConfig catches.
     */
    private void parseBodies(JSONArray array, SceneConfig sceneConfig, boolean above) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            String shapeName = json.getString("shape");
            BodyData bodyData = null;
            if (shapeName.equals("circle")) {
                bodyData = sceneConfig.addCircleBody(json.getInt("count"), DimensionUtil.parseDimension(json.getString("radius")), json.getString("texture"));
            } else if (shapeName.equals("polygon")) {
                float bodyWidth = DimensionUtil.parseDimension(json.getString("width"));
                float bodyHeight = DimensionUtil.parseDimension(json.getString("height"));
                bodyData = sceneConfig.addPolygonBody(json.getInt("count"), bodyWidth, bodyHeight, json.getString("texture"));
            }
            if ((above) && (bodyData != null)) {
                bodyData.aboveGround = true;
            }
        }
    }

    // Creates the boundary walls on first use, around the box the bodies were placed in, then resizes them and scatters the bodies again when the size changed.
    private void updateWalls() {
        // The walls are static bodies, because BodyDef's default type is kept. thickness is a half
        // extent of 1/unit, so each wall is 2 px thick.
        float thickness;
        if (this.topWall == null) {
            float unit = this.config.unit;
            thickness = 1.0F / unit;
            BodyDef leftDef = new BodyDef();
            leftDef.position.set(new Vector2(-this.width / unit / 2.0F, 0.0F));
            this.leftWall = this.world.createBody(leftDef);
            PolygonShape leftShape = new PolygonShape();
            int leftWallHeight;
            // With above bodies, the side walls get a half-height of 2 * screenHeight so they also
            // close in the band above the top wall.
            if (this.config.hasAboveBodies) {
                leftWallHeight = 2* SceneConstants.screenHeight;
            }else {
                leftWallHeight = this.height;
            }
            leftShape.setAsBox(thickness, leftWallHeight / unit);
            this.leftWall.createFixture(leftShape, 0.5F);
            leftShape.dispose();
            // The divider sits at y = screenHeight, which is the upper edge of the aboveGround
            // spawn band, so those bodies stay between the top wall and the divider.
            if (this.config.hasAboveBodies) {
                BodyDef dividerDef = new BodyDef();
                dividerDef.position.set(new Vector2(0.0F, SceneConstants.screenHeight / unit));
                this.dividerWall = this.world.createBody(dividerDef);
                PolygonShape dividerShape = new PolygonShape();
                dividerShape.setAsBox(this.width / unit, thickness);
                this.dividerWall.createFixture(dividerShape, 0.5F);
                dividerShape.dispose();
            }
            BodyDef rightDef = new BodyDef();
            rightDef.position.set(new Vector2(this.width / unit / 2.0F, 0.0F));
            this.rightWall = this.world.createBody(rightDef);
            PolygonShape rightShape = new PolygonShape();
            int rightWallHeight;
            if (this.config.hasAboveBodies) {
                rightWallHeight = 2* SceneConstants.screenHeight;
            }else {
                rightWallHeight = this.height;
            }
            rightShape.setAsBox(thickness, rightWallHeight / unit);
            this.rightWall.createFixture(rightShape, 0.5F);
            rightShape.dispose();
            BodyDef topDef = new BodyDef();
            // The top wall at y = height/2 is the ceiling for ordinary bodies and the floor for
            // aboveGround bodies.
            topDef.position.set(new Vector2(0.0F, this.height / unit / 2.0F));
            this.topWall = this.world.createBody(topDef);
            PolygonShape topShape = new PolygonShape();
            float wallWidth = this.width / unit;
            topShape.setAsBox(wallWidth, thickness);
            this.topWall.createFixture(topShape, 0.5F);
            topShape.dispose();
            BodyDef bottomDef = new BodyDef();
            bottomDef.position.set(new Vector2(0.0F, -this.height / unit / 2.0F));
            this.bottomWall = this.world.createBody(bottomDef);
            PolygonShape bottomShape = new PolygonShape();
            bottomShape.setAsBox(this.width / unit, thickness);
            this.bottomWall.createFixture(bottomShape, 0.5F);
            bottomShape.dispose();
            // This runs again with topWall now set, so it takes the resize branch: it returns at
            // once if the size is unchanged, or applies a size given by setSize before the first
            // frame within the same frame.
            updateWalls();
        }else{
                if ((this.pendingWidth == this.width) && (this.pendingHeight == this.height)) {
                    return;
                }
                float unit = this.config.unit;
                this.width = this.pendingWidth;
                this.height = this.pendingHeight;
                if (this.dividerWall != null) {
                    ((PolygonShape)dividerWall.getFixtureList().get(0).getShape()).setAsBox(this.width / unit, 1.0F / unit);
                    this.dividerWall.setTransform(0.0F, SceneConstants.screenHeight / unit, 0.0F);
                }
                PolygonShape topShape = (PolygonShape) topWall.getFixtureList().get(0).getShape();
                float wallWidth = this.width / unit;
                thickness = 1.0F / unit;
                topShape.setAsBox(wallWidth, thickness);
                topWall.setTransform(0.0F, this.height / unit / 2.0F, 0.0F);
                ((PolygonShape) bottomWall.getFixtureList().get(0).getShape()).setAsBox(this.width / unit, thickness);
                bottomWall.setTransform(0.0F, -this.height / unit / 2.0F, 0.0F);
                PolygonShape leftShape = (PolygonShape) leftWall.getFixtureList().get(0).getShape();
                int leftWallHeight;
                if (this.config.hasAboveBodies) {
                    leftWallHeight = 2* SceneConstants.screenHeight;
                }else {
                    leftWallHeight = this.height;
                }
                leftShape.setAsBox(thickness, leftWallHeight / unit);
                leftWall.setTransform(-this.width / unit / 2.0F, 0.0F, 0.0F);
                PolygonShape rightShape = (PolygonShape) rightWall.getFixtureList().get(0).getShape();
                int rightWallHeight;
                if (this.config.hasAboveBodies) {
                    rightWallHeight = 2* SceneConstants.screenHeight;
                }else {
                    rightWallHeight = this.height;
                }
                rightShape.setAsBox(thickness, rightWallHeight / unit);
                rightWall.setTransform(this.width / unit / 2.0F, 0.0F, 0.0F);
                // After a resize, every body is placed again at random in its spawn band,
                // converted to world units, with its angle reset to zero.
                for (int i = 0; i < this.bodies.size(); i++) {
                    Body body = this.bodies.get(i);
                    BodyData data = (BodyData) body.getUserData();
                    float x = (float) (-this.width / 2.0F + this.width * Math.random()) / unit;
                    float y;
                    if (data.aboveGround) {
                        y = (float) (this.height / 2.0F + (SceneConstants.screenHeight - this.height / 2.0F) * Math.random());
                    } else {
                        y = (float) (-this.height / 2.0F + this.height * Math.random());
                    }
                    body.setTransform(x, y / unit, 0.0F);
                }
            }
        }

    @Override
    public void destroy(){
        if (this.world != null) {
            // Disposing the world frees all its bodies, so the list is cleared as well. With world
            // null, later frames do nothing.
            this.world.dispose();
            this.world = null;
        }
        this.bodies.clear();
    }

    @Override
    public void onDrawChildStart(){
        // world is null before a config has loaded and after destroy, and then nothing is stepped
        // or drawn.
        if (this.world != null) {
            updateWalls();
            this.world.setGravity(this.gravity);
            // A fixed step of 1/60 s with 10 velocity and 10 position iterations is used whatever
            // the real frame time is.
            this.world.step(0.016666668F, 10, 10);
            syncBodySprites();
        }
    }

    public void setGravity(float x, float y) {
        // Sensor axes are inverted and scaled: x of 9.8 with gravityDamping 0.5 gives gravity.x of
        // -4.9. The value is handed to the world on the next frame; without a config there is none.
        if (this.config == null) {
            return;
        }
        this.gravity.x = (-x * this.config.gravityDamping);
        this.gravity.y = (-y * this.config.gravityDamping);
    }

    /**
     * Only recorded here; the walls and body positions change on the next frame.
     */
    public void setSize(int width, int height) {
        this.pendingWidth = width;
        this.pendingHeight = height;
    }

    /**
     * Reads only the first two entries, so the array needs at least two values.
     */
    public void setGravityFrom(float[] values) {
        setGravity(values[0], values[1]);
    }

    /**
     * "unit", "gravityDamping" and "bodys" are required and "aboveBodys" is optional. Any failure
     * while parsing or building is printed and swallowed.
     */
    public void loadConfig(String json) {
        try {
            JSONObject root = new JSONObject(json);
            SceneConfig config = new SceneConfig();
            config.unit =(float) root.getDouble("unit");
            config.gravityDamping = ((float) root.getDouble("gravityDamping"));
            parseBodies(root.getJSONArray("bodys"), config, false);
            if (root.has("aboveBodys")) {
                parseBodies(root.getJSONArray("aboveBodys"), config, true);
                config.hasAboveBodies = true;
            }
            this.config = config;
            initScene();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Width and height are taken from the bitmap loaded first. getBitmap always goes through the
     * source, which reloads the bitmap if it was recycled, so the texture can be rebuilt later.
     */
    static class BodyTexture
            implements TextureRegion {
        private BitmapTexture.BitmapSource provider;
        public int width;
        public int height;

        public BodyTexture(BitmapTexture.BitmapSource source) {
            this.provider = source;
        }

        @Override
        public Bitmap getBitmap() {
            return this.provider.loadBitmap();
        }

        @Override
        public boolean isReloadable() {
            return true;
        }

        @Override
        public int getWidth() {
            return this.width;
        }

        @Override
        public int getHeight() {
            return this.height;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * shapeType 1 is a circle and 2 is a box. quad is the atlas quad assigned in initScene.
     */
    static class BodyData {
        public String textureName;
        public BodyTexture texture;
        public float radius;
        public float width;
        public float height;
        public int shapeType;
        /**
         * How many bodies initScene spawns from this description.
         */
        public int count;
        public Quad quad;
        /**
         * Set by parseBodies for entries under "aboveBodys"; it picks the spawn band above the top
         * wall.
         */
        public boolean aboveGround;
    }

    /**
     * unit is the number of pixels per world unit. bodyCount is the sum of every description's
     * count and sets how many states the render node has.
     */
    public static class SceneConfig {
        public float gravityDamping = 1.0F;
        public float unit = 250.0F;
        public int bodyCount;
        public ArrayList<BodyData> bodies = new ArrayList<>();
        public boolean hasAboveBodies = false;

        public BodyData addCircleBody(int count, float radius, String textureName) {
            BodyData bodyData = new BodyData();
            bodyData.shapeType = 1;
            bodyData.textureName = textureName;
            bodyData.radius = radius;
            // A circle's sprite size is its diameter, so radius 30 gives a 60x60 sprite.
            bodyData.width = (bodyData.height = radius * 2.0F);
            bodyData.count = count;
            this.bodyCount += count;
            this.bodies.add(bodyData);
            return bodyData;
        }

        public BodyData addPolygonBody(int count, float width, float height, String textureName) {
            BodyData bodyData = new BodyData();
            bodyData.shapeType = 2;
            bodyData.textureName = textureName;
            bodyData.width = width;
            bodyData.height = height;
            bodyData.count = count;
            this.bodyCount += count;
            this.bodies.add(bodyData);
            return bodyData;
        }
    }
}
