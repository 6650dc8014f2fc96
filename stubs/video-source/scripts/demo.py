# A Python source's script. The Chaquopy stand-in copies it into the app's script dir but runs no Python.
class Spider:
    def init(self, extend):
        self.extend = extend
