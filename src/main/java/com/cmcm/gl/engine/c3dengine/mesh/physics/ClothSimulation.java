/*
 * Runs a cloth-like soft-body step over a mesh. setMesh wraps each vertex in a particle and links
 * face edges with distance constraints. simulate then relaxes every constraint before it moves
 * particles by gravity, damps their velocity by the mass factor, optionally clamps them to a box
 * and integrates. setMesh must run before simulate or setStrength, since both walk the lists it
 * builds.
 */
package com.cmcm.gl.engine.c3dengine.mesh.physics;

import com.cmcm.gl.engine.c3dengine.mesh.softbody.Simulation;
import com.cmcm.gl.engine.c3dengine.mesh.model.Mesh;
import com.cmcm.gl.engine.c3dengine.mesh.model.MeshOwner;
import com.cmcm.gl.engine.c3dengine.mesh.model.Vertex;
import com.cmcm.gl.engine.c3dengine.mesh.model.VertexList;
import com.cmcm.gl.engine.c3dengine.mesh.softbody.particle.Constraint;
import com.cmcm.gl.engine.c3dengine.mesh.softbody.particle.Particle;

import java.util.ArrayList;

public class ClothSimulation extends MeshOwner implements Simulation {
    private ArrayList<Particle> particles;
    private ArrayList<Constraint> constraints;
    private float strength;
    private float gravityX = 0;
    private float gravityY = 0;
    private float gravityZ = 0;
    private float massFactor;
    private boolean boundsEnabled;
    private float maxX;
    private float maxY;
    private float maxZ;
    private float minX;
    private float minY;
    private float minZ;

    /**
     * Strength is stored raw here; setMesh later passes it through setStrength, which clamps and
     * halves it.
     */
    public ClothSimulation(float strength, float massInPercentages) {
        this.strength = strength;
        setMassPercent(massInPercentages);
    }

    public ClothSimulation() {
        this(1, 0);
    }

    /**
     * Makes one particle per vertex, in vertex order, and stores it on its vertex so constraint
     * building can find it.
     */
    private void createParticles() {
        ArrayList<Vertex> vertices = mesh.getVertices();
        Vertex v;
        Particle p;
        int len = vertices.size();
        particles = new ArrayList<Particle>();
        for (int i = 0; i < len; i++) {
            v = vertices.get(i);
            p = new Particle(v);
            v.setParticle(p);
            particles.add(p);
        }
    }

    /**
     * The rest length is the pair's distance at creation, so the constraint holds the mesh's
     * loaded shape.
     */
    private void addConstraint(Particle p1, Particle p2) {
        Constraint c;
        float d;
        d = p1.distanceTo(p2);
        c = new Constraint(p1, p2, d, strength);
        constraints.add(c);
    }

    // Links consecutive vertices of each face, closes the loop, and adds
    // diagonals from the first vertex for faces with more than three vertices.
    private void createConstraints() {
        ArrayList<VertexList> faces = mesh.getFaces();
        int flen = faces.size();
        VertexList vl;

        ArrayList<Vertex> vertices;
        Particle p1, p2, p3, p4;
        int vlen;
        int last;

        constraints = new ArrayList<Constraint>();
        // An edge shared by two faces gets one constraint per face. Each face needs at least one
        // vertex, or last is -1 and get(-1) throws.
        for (int i = 0; i < flen; i++) {
            vl = faces.get(i);
            vertices = vl.getVertices();
            vlen = vertices.size();
            last = vlen - 1;
            // With four vertices, k runs 0 to 2, giving edges 0-1, 1-2 and 2-3, plus the diagonal
            // 0-2 at k = 2, then the closing edge 3-0. Three vertices give only 0-1, 1-2 and 2-0.
            for (int k = 0; k < last; k++) {
                p1 = vertices.get(k).getParticle();
                p2 = vertices.get(k + 1).getParticle();
                addConstraint(p1, p2);
                if (k > 1) {
                    p3 = vertices.get(0).getParticle();
                    p4 = vertices.get(k).getParticle();
                    addConstraint(p3, p4);
                }
            }
            p3 = vertices.get(last).getParticle();
            p4 = vertices.get(0).getParticle();
            addConstraint(p3, p4);
        }
    }

    public void setGravityX(float x) {
        gravityX = x;
    }

    public void setGravityY(float y) {
        gravityY = y;
    }

    public void setGravityZ(float z) {
        gravityZ = z;
    }

    @Override
    public void simulate() {
        // Constraints run first, so each step restores edge lengths before gravity moves the
        // particles.
        int clen = constraints.size();
        for (int i = 0; i < clen; i++) {
            Constraint c = constraints.get(i);
            c.simulate();
        }
        int plen = particles.size();
        Particle p;
        for (int i = 0; i < plen; i++) {
            p = particles.get(i);
            // Gravity shifts position directly rather than velocity, and only on the axes the
            // particle allows.
            if (p.applyGravityX) {
                p.setX(p.getX() + gravityX);
            }
            if (p.applyGravityY) {
                p.setY(p.getY() + gravityY);
            }
            if (p.applyGravityZ) {
                p.setZ(p.getZ() + gravityZ);
            }
            // Dividing by massFactor damps velocity each step: 0 percent gives factor 1 and no
            // change, while 100 percent gives 2 and halves it.
            p.setVelocityX(p.getVelocityX() / massFactor);
            p.setVelocityY(p.getVelocityY() / massFactor);
            p.setVelocityZ(p.getVelocityZ() / massFactor);
            // Clamping happens only while boundsEnabled is true, and it defaults to false.
            if (boundsEnabled) {
                if (p.getX() < minX) {
                    p.setX(minX);
                } else if (p.getX() > maxX) {
                    p.setX(maxX);
                }
                if (p.getY() < minY) {
                    p.setY(minY);
                } else if (p.getY() > maxY) {
                    p.setY(maxY);
                }
                if (p.getZ() < minZ) {
                    p.setZ(minZ);
                } else if (p.getZ() > maxZ) {
                    p.setZ(maxZ);
                }
            }
            p.integrate();
        }
    }

    @Override
    public void setMesh(Mesh m) {
        super.setMesh(m);
        createParticles();
        // Particles must exist before constraints look them up via Vertex.getParticle. setStrength
        // then replaces the raw strength each constraint received.
        createConstraints();
        setStrength(strength);
    }

    public ArrayList<Particle> getParticles() {
        return particles;
    }

    /**
     * Negative percentages count as 0, so massFactor is at least 1; for example, 25 percent gives
     * 1.25.
     */
    public void setMassPercent(float percent) {
        if (percent < 0) {
            percent = 0;
        }
        massFactor = 1 + percent / 100;
    }

    /**
     * Needs the constraints built by setMesh, or the size call fails on null. The value is clamped
     * to 0..1 and stored, and each constraint gets half of it: 1.5 is stored as 1 and gives 0.5.
     */
    public void setStrength(float strength) {
        int clen = constraints.size();
        if (strength > 1) {
            strength = 1;
        } else if (strength < 0) {
            strength = 0;
        }

        this.strength = strength;
        strength *= 0.5f;

        for (int i = 0; i < clen; i++) {
            constraints.get(i).setStrength(strength);
        }
    }
}
